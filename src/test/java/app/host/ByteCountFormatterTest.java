/*
 * Checks ByteCountFormatter's output. Values below 1000 print as plain bytes. Larger ones step by
 * 1024 to a unit with two decimals, where a whole result drops its decimals, and the sign is kept.
 */
package app.host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The traffic notification's byte counts: units, whole numbers, negatives. */
@RunWith(RobolectricTestRunner.class)
public class ByteCountFormatterTest {
    @Test
    public void formatsByUnitWholeNumbersAndSign() {
        ByteCountFormatter f = ByteCountFormatter.instance;
        assertEquals("0Bytes", f.format(0));
        assertEquals("999Bytes", f.format(999));
        // 1000 / 1024 is about 0.977, so the unit changes at 1000 rather than 1024.
        assertEquals("0.98KB", f.format(1000));
        assertEquals("2KB", f.format(2048));
        assertEquals("1.50KB", f.format(1536));
        assertEquals("1MB", f.format(1L << 20));
        // 3 * 2^30 + 2^28 bytes is exactly 3.25 GB in 1024 steps.
        assertEquals("3.25GB", f.format(3L * (1L << 30) + (1L << 28)));
        // Long.MAX_VALUE is just under 2^63, which is 8 EB, and it rounds up to a whole 8.
        assertEquals("8EB", f.format(Long.MAX_VALUE));
        assertEquals("-1.50KB", f.format(-1536));
        assertEquals("-2KB", f.format(-2048));
    }
}
