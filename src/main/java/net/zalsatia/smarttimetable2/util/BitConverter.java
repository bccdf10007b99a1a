/*
 * Reads four bytes as a big-endian int, accepting only non-negative values.
 */
package net.zalsatia.smarttimetable2.util;

public class BitConverter {

    public static int toInteger(final byte[] buffer, int offset)
    {
        // A set top bit would produce a negative int, so it is rejected.
        if ((buffer[offset] & 0x80) != 0)
        {
            throw new IllegalArgumentException("The input buffer must represent a number from 0x00000000 to 0x7fffffff.");
        }

        // For example, 00 00 01 02 gives 256 + 2 = 258.
        return ((buffer[offset] & 0xFF) << 24) + ((buffer[offset + 1] & 0xFF) << 16) + ((buffer[offset + 2] & 0xFF) << 8) + (buffer[offset + 3] & 0xFF);
    }
}
