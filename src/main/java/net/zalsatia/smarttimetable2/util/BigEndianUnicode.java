/*
 * Decodes big-endian UTF-16 bytes into a String by combining each pair of bytes into one char.
 */
package net.zalsatia.smarttimetable2.util;

public class BigEndianUnicode {
    public static String getString(final byte[] bytes, int offset, int bytesLength)
    {
        StringBuilder stringBuilder = new StringBuilder();
        // An odd bytesLength still reads a full pair for the last char, so one byte beyond the
        // range is read.
        for (int i = 0; i < bytesLength; i += 2)
        {
            stringBuilder.append(getChar(bytes, offset + i));
        }
        return stringBuilder.toString();
    }

    public static char getChar(final byte[] bytes, int offset)
    {
        // For example, bytes 0x00 0x41 give (0 << 8) + 0x41 = 'A'.
        return (char)(((bytes[offset] & 0xFF) << 8) + (bytes[offset + 1] & 0xFF));
    }
}
