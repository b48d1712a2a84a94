package viewer.display;

/**
 * The timeouts of an HTTP download, in milliseconds.
 */
public final class TimeoutSettings {

    /** Connect and read timeouts of 20 s. */
    public static final TimeoutSettings DEFAULT = new TimeoutSettings(20000, 20000);

    private final int connectTimeout;
    private final int readTimeout;

    /**
     * @param connectTimeout the time to wait for the connection, in ms (0 waits for ever)
     * @param readTimeout    the time to wait for data, in ms (0 waits for ever)
     */
    public TimeoutSettings(int connectTimeout, int readTimeout) {
        if (connectTimeout < 0 || readTimeout < 0) {
            throw new IllegalArgumentException("Negative timeout: " + connectTimeout + ", " + readTimeout);
        }
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public String toString() {
        return "TimeoutSettings[connect " + connectTimeout + " ms, read " + readTimeout + " ms]";
    }
}
