/*
 * Formats a byte count as short text with a unit scaled by 1024, e.g. 1536 becomes 1.5 in KB and
 * prints as "1.50KB".
 */
package app.host;

import java.text.DecimalFormat;

public final class ByteCountFormatter {
    public static final ByteCountFormatter instance = new ByteCountFormatter();
    public static final String[] units = {"Bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB"};
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public final String format(long bytes) {
        if (bytes < 0) {
            // Negative counts get a minus sign before the formatted magnitude.
            return '-' + format(-bytes);
        }
        double value = bytes;
        int unitIndex = 0;
        // Step up a unit once the value would print as 1000 or more
        while (value >= 999.5d) {
            value /= 1024;
            unitIndex++;
        }
        int whole = (int) value;
        // Whole values print without decimals, e.g. 2048 gives "2KB" and 500 gives "500Bytes".
        if (whole == value) {
            return whole + units[unitIndex];
        }
        return decimalFormat.format(value) + units[unitIndex];
    }
}
