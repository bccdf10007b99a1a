/*
 * Chooses B, kB or MB and a precision of zero to two decimals so that at most three significant
 * digits are shown. The cut-offs 9.995, 99.95 and 999.5 are the points where rounding would add a
 * digit: 9.996 kB would print as "10.00", so it moves to the one-decimal branch and prints as
 * "10.0". DecimalFormat uses the default locale, so the decimal separator can be a comma.
 */
package net.zalsatia.smarttimetable2.util;

import java.text.DecimalFormat;

/**
 * Formats a byte count in form of a human readable string.
 * Example:
 *   Byte count = 123456
 *   Formatted value = "121kB"
 */
public class HumanReadableSizeFormat {

    private static long KILOBYTE = 1024;
    private static long MEGABYTE = 1024*KILOBYTE;

    private DecimalFormat wholeFormat = new DecimalFormat("0");
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    public String format(long byteCount) {
        // Because the test is below KILOBYTE - 1, a count of 1023 goes to the kB branch: 1023/1024
        // ≈ 0.999, which prints as "1.00kB".
        if (byteCount < KILOBYTE - 1) {
            return String.format("%dB", byteCount);
        }

        double size = byteCount / (double)KILOBYTE;
        if (size < 9.995) {
            return twoDecimalFormat.format(size) + "kB";
        }
        if (size < 99.95) {
            return oneDecimalFormat.format(size) + "kB";
        }
        if (size < 999.5) {
            return wholeFormat.format(size) + "kB";
        }

        // Reached from 999.5 kB upward; for example, 1,023,500 bytes is about 0.976 MB, which
        // prints as "0.98MB".
        size = byteCount / (double) MEGABYTE;
        if (size < 9.995) {
            return twoDecimalFormat.format(size) + "MB";
        }
        if (size < 99.95) {
            return oneDecimalFormat.format(size) + "MB";
        }
        if (size < 999.5) {
            return wholeFormat.format(size) + "MB";
        }

        // Any size from 999.5 MB upward ends here.
        return ">1GB";
    }

}
