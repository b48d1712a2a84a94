package viewer.display;

/**
 * A read timeout setting for a connection. The default instance has no timeout set.
 *
 */
public class TimeoutSetting {

    /**
     * No timeout is set, so downloads fall back to a read timeout of 20000 ms.
     */
    public static final TimeoutSetting DEFAULT = new TimeoutSetting();

    private boolean timeoutSet = false;
    private int timeoutMillis;

    private TimeoutSetting() {
    }

    public TimeoutSetting(int timeout) {
        // Any value counts as set, even 0, which HttpURLConnection treats as waiting indefinitely.
        // A negative value makes setReadTimeout throw.
        setTimeout(timeout);
    }

    public boolean isTimeoutSet() {
        return timeoutSet;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Specifies the timeout value (in milliseconds) to be used.
     *
     * @param timeout the timeout value to be used in milliseconds
     */
    private void setTimeout(int timeout) {
        timeoutSet = true;
        timeoutMillis = timeout;
    }
}
