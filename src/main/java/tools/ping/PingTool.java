package tools.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system {@code ping -c N host} on a background thread, hands each printed line to a
 * {@link PingLineListener} and, once ping has exited, the parsed summary to a
 * {@link PingCompleteListener}. Both listeners are called on that background thread.
 */
public final class PingTool {
    /** The interval between two echo requests, passed to ping with -i. */
    public static final long INTERVAL_MILLIS = 1000L;

    private static final Pattern HEADER = Pattern.compile(
            "^PING\\s+([^\\s(]+)\\s*\\(([^)]*)\\)\\s*(?:from\\s+\\S+\\s+\\S+:\\s*)?"
                    + "(\\d+)(?:\\((\\d+)\\))?\\s+(?:data\\s+)?bytes");
    /**
     * Accepts both "3 packets transmitted, 2 received" and "3 packets transmitted, 2 packets
     * received".
     */
    private static final Pattern PACKETS = Pattern.compile(
            "(\\d+)\\s+packets transmitted,\\s+(\\d+)\\s+(?:packets\\s+)?received");
    /**
     * Accepts both the "rtt .../mdev" and "round-trip .../stddev" forms. Groups 1 to 4 are min,
     * avg, max and deviation.
     */
    private static final Pattern RTT = Pattern.compile(
            "(?:rtt|round-trip)\\s+min/avg/max/(?:mdev|stddev)\\s*=\\s*"
                    + "([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+)\\s*ms");

    /**
     * The threads are daemons, so a running ping never keeps the JVM alive. The cached pool gives
     * each concurrent ping its own thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private PingTool() {
    }

    public interface PingCompleteListener {
        void onComplete(PingResult result);
    }

    /**
     * The summary of one ping run. Times are in milliseconds; rtt values are 0 when no reply came.
     */
    public static final class PingResult {
        private final String ip;
        private final int size;
        private final long interval;
        private final int sent;
        private final int dropped;
        private final double max;
        private final double min;
        private final double avg;
        private final double stddev;
        private final int count;
        private final String result;

        public PingResult(String ip, int size, long interval, int sent, int dropped, double max,
                          double min, double avg, double stddev, int count, String result) {
            this.ip = ip;
            this.size = size;
            this.interval = interval;
            this.sent = sent;
            this.dropped = dropped;
            this.max = max;
            this.min = min;
            this.avg = avg;
            this.stddev = stddev;
            this.count = count;
            this.result = result;
        }

        /** The address ping resolved the host to, or null when ping did not get that far. */
        public String getIp() {
            return ip;
        }

        /** Payload bytes per echo request (the 56 of "56(84) bytes of data"). */
        public int getSize() {
            return size;
        }

        /** Milliseconds between two echo requests. */
        public long getInterval() {
            return interval;
        }

        /** Echo requests transmitted. */
        public int getSent() {
            return sent;
        }

        /** Echo requests transmitted without a reply. */
        public int getDropped() {
            return dropped;
        }

        public double getMax() {
            return max;
        }

        public double getMin() {
            return min;
        }

        public double getAvg() {
            return avg;
        }

        /** Ping's mdev. */
        public double getStddev() {
            return stddev;
        }

        /** The number of echo requests asked for (-c). */
        public int getCount() {
            return count;
        }

        /** Everything ping printed, one line per line. */
        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "PingResult{ip=" + ip + ", size=" + size + ", interval=" + interval
                    + ", sent=" + sent + ", dropped=" + dropped + ", max=" + max + ", min=" + min
                    + ", avg=" + avg + ", stddev=" + stddev + ", count=" + count + "}";
        }
    }

    /**
     * Pings the host of url (a bare host or address, or a URL) count times (at least once).
     * The complete listener is always called once, also when ping could not run.
     */
    public static void ping(final String url, int count, final PingLineListener lineListener,
                            final PingCompleteListener completeListener) {
        // A count of zero or less pings once; -5 gives 1.
        final int n = Math.max(1, count);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // hostOf may give null. runPing then emits an invalid-host line, and parse yields
                // ip null with zero counts.
                List<String> lines = runPing(hostOf(url), n, lineListener);
                PingResult result = parse(lines, n, INTERVAL_MILLIS);
                if (completeListener != null) {
                    completeListener.onComplete(result);
                }
            }
        });
    }

    private static List<String> runPing(String host, int count, PingLineListener lineListener) {
        List<String> lines = new ArrayList<>();
        // A host starting with "-" would be taken by ping as an option, so it gets an error line
        // instead of a run.
        if (host == null || host.isEmpty() || host.startsWith("-")) {
            emit(lines, "ping: invalid host: " + host, lineListener);
            return lines;
        }
        // 1000 ms becomes "1.0", the seconds that ping's -i takes.
        ProcessBuilder builder = new ProcessBuilder("ping", "-c", String.valueOf(count),
                "-i", String.valueOf(INTERVAL_MILLIS / 1000.0), host);
        // stderr is merged into stdout, so ping's own error messages reach the listener and the
        // result text.
        builder.redirectErrorStream(true);
        // Keep the summary's numbers in the C locale's format, which parse expects.
        builder.environment().put("LC_ALL", "C");
        Process process = null;
        try {
            process = builder.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    emit(lines, line, lineListener);
                }
            }
            // The exit code is not read. Success or failure shows only in the lines parse reads.
            process.waitFor();
        } catch (IOException e) {
            emit(lines, "ping: " + e.getMessage(), lineListener);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, since catching the exception cleared it.
            Thread.currentThread().interrupt();
            emit(lines, "ping: interrupted", lineListener);
        } finally {
            if (process != null) {
                // This ends ping if reading stopped early. After a normal exit the process has
                // already ended.
                process.destroy();
            }
        }
        return lines;
    }

    private static void emit(List<String> lines, String line, PingLineListener lineListener) {
        lines.add(line);
        if (lineListener != null) {
            lineListener.onLine(line);
        }
    }

    /**
     * The host part of url: the URL's host when it has a scheme, else the text before any path
     * and (for a name or IPv4 address) any port.
     */
    static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            try {
                String host = new URI(s).getHost();
                if (host != null) {
                    return stripBrackets(host);
                }
            } catch (Exception ignored) {
                // Not a well-formed URL: take the text after the scheme as below.
            }
            // scheme + 3 skips the "://" itself.
            s = s.substring(scheme + 3);
        }
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        // lastIndexOf drops any user info up to the last "@", so "u@h:80" gives "h:80".
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            s = s.substring(at + 1);
        }
        // Bracketed IPv6: "[::1]:53" gives "::1". With no closing bracket, the rest after "[" is
        // kept.
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            return end > 0 ? s.substring(1, end) : s.substring(1);
        }
        int colon = s.indexOf(':');
        if (colon >= 0 && colon == s.lastIndexOf(':')) {
            s = s.substring(0, colon);
        }
        return s;
    }

    private static String stripBrackets(String host) {
        if (host.startsWith("[") && host.endsWith("]")) {
            return host.substring(1, host.length() - 1);
        }
        return host;
    }

    /**
     * Reads the summary out of ping's output lines (iputils' format):
     * "PING host (ip) 56(84) bytes of data.",
     * "N packets transmitted, M received, X% packet loss, time Tms" and
     * "rtt min/avg/max/mdev = a/b/c/d ms". Missing parts are left null or 0.
     */
    public static PingResult parse(List<String> lines, int count, long intervalMillis) {
        String ip = null;
        int size = 0;
        int sent = 0;
        int received = 0;
        double min = 0, avg = 0, max = 0, stddev = 0;
        if (lines == null) {
            lines = Collections.emptyList();
        }
        StringBuilder raw = new StringBuilder();
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            // Lines are joined with "\n" between them and no trailing newline. Null lines are left
            // out.
            if (raw.length() > 0) {
                raw.append('\n');
            }
            raw.append(line);
            Matcher m = HEADER.matcher(line);
            // Only the first header counts. Later lines that look like one fall through to the
            // other patterns.
            if (ip == null && m.find()) {
                ip = m.group(2).trim();
                size = parseInt(m.group(3));
                continue;
            }
            m = PACKETS.matcher(line);
            if (m.find()) {
                sent = parseInt(m.group(1));
                received = parseInt(m.group(2));
                continue;
            }
            m = RTT.matcher(line);
            if (m.find()) {
                min = parseDouble(m.group(1));
                avg = parseDouble(m.group(2));
                max = parseDouble(m.group(3));
                stddev = parseDouble(m.group(4));
            }
        }
        // This floors at 0: 4 sent and 3 received give 1 dropped, and a received count above sent
        // gives 0.
        int dropped = Math.max(0, sent - received);
        return new PingResult(ip, size, intervalMillis, sent, dropped, max, min, avg, stddev, count,
                raw.toString());
    }

    private static int parseInt(String s) {
        try {
            // \d+ ensures only digits, so the only failure is overflow past the int range, which
            // gives 0.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            // "1.2.3" matches [\d.]+ but fails to parse, which gives 0.
            double d = Double.parseDouble(s);
            // JSONObject refuses NaN and infinities.
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
