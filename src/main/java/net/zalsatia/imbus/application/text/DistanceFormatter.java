/*
 * Formats a distance as whole meters below 1000 in absolute value and as kilometers with one
 * decimal otherwise, using a given locale or the default one.
 */
package net.zalsatia.imbus.application.text;

import java.util.Locale;

public class DistanceFormatter {
    private static final String KILOMETERS_FORMAT = "%.1f km";
    private static final String METERS_FORMAT = "%.0f m";

    private Locale locale;

    public DistanceFormatter(Locale locale) {
        this.locale = locale;
    }

    public DistanceFormatter() {
        this.locale = Locale.getDefault();
    }

    /**
     * The unit is chosen before rounding: 999.6 passes the check and prints "1000 m", 1500 prints
     * "1.5 km", and -500 prints "-500 m"; the locale sets the decimal separator.
     */
    public String format(float distance) {
        if (Math.abs(distance) < 1000) {
            return String.format(locale, METERS_FORMAT, distance);
        }
        return String.format(locale, KILOMETERS_FORMAT, distance / 1000);
    }
}
