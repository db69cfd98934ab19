package tools.ping;

/**
 * Receives each line that ping prints, as it is printed.
 */
public interface PingLineListener {
    /**
     * Called on PingTool's background thread, including for its own error lines such as an invalid
     * host.
     */
    void onLine(String line);
}
