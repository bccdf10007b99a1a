/*
 * Converts any object to its text and writes the literal (null) for a null reference.
 */
package net.zalsatia.imbus.application.util;

public final class NullableFormatter {

    private NullableFormatter() {
    }

    public static String format(final Object obj) {
        return (obj != null ? obj.toString() : "(null)");
    }
}
