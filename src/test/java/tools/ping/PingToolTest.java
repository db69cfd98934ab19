/*
 * Checks what PingTool.parse makes of ping's output lines, given the count and interval as
 * arguments.
 */
package tools.ping;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The summary read out of ping's output: losses, errors and a ping that never started. */
@RunWith(RobolectricTestRunner.class)
public class PingToolTest {
    @Test
    public void parseReadsHeaderCountsAndTimes() {
        // ip and size 56 come from the header, and sent 4 and dropped 1 from the statistics line
        // (4 transmitted, 3 received). The times come from the rtt line in min/avg/max/mdev order;
        // count and interval are the arguments.
        assertEquals("PingResult{ip=127.0.0.1, size=56, interval=1000, sent=4, dropped=1, max=0.055, min=0.031,"
                + " avg=0.042, stddev=0.009, count=4}", PingTool.parse(List.of(
                "PING localhost (127.0.0.1) 56(84) bytes of data.",
                "64 bytes from localhost (127.0.0.1): icmp_seq=1 ttl=64 time=0.031 ms",
                "--- localhost ping statistics ---",
                "4 packets transmitted, 3 received, 25% packet loss, time 3004ms",
                "rtt min/avg/max/mdev = 0.031/0.042/0.055/0.009 ms"), 4, 1000).toString());
        // Without an rtt line the times stay 0.0, and 0 of 3 received makes dropped 3.
        assertEquals("PingResult{ip=127.0.0.1, size=16, interval=500, sent=3, dropped=3, max=0.0, min=0.0,"
                + " avg=0.0, stddev=0.0, count=3}", PingTool.parse(List.of(
                "PING 127.0.0.1 (127.0.0.1) 16(44) bytes of data.",
                "3 packets transmitted, 0 received, +3 errors, 100% packet loss, time 2002ms"), 3, 500).toString());
        // With no header or statistics, ip is null and sent is 0. Count still comes from the
        // argument, and getResult returns the error line.
        PingTool.PingResult failed = PingTool.parse(List.of("ping: nohost: Name or service not known"), 2, 1000);
        assertEquals("PingResult{ip=null, size=0, interval=1000, sent=0, dropped=0, max=0.0, min=0.0,"
                + " avg=0.0, stddev=0.0, count=2}", failed.toString());
        assertEquals("ping: nohost: Name or service not known", failed.getResult());
    }
}
