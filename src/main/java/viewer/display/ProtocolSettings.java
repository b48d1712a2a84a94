package viewer.display;

/**
 * The settings of the JPIP protocol for a session: the most bytes the server may send in answer to one request,
 * and how long to wait for an answer.
 */
public final class ProtocolSettings {

    /** 256 KB per answer, 20 s timeout. */
    public static final ProtocolSettings DEFAULT = new ProtocolSettings(256 * 1024, 20000);

    private final int maxResponseBytes;
    private final int timeoutMillis;

    public ProtocolSettings(int maxResponseBytes, int timeoutMillis) {
        if (maxResponseBytes <= 0 || timeoutMillis < 0) {
            throw new IllegalArgumentException("Invalid JPIP settings: " + maxResponseBytes + " bytes, "
                + timeoutMillis + " ms");
        }
        this.maxResponseBytes = maxResponseBytes;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * @return the JPIP {@code len} of a request
     */
    public int getMaxResponseBytes() {
        return maxResponseBytes;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
