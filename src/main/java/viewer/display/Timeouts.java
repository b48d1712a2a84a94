package viewer.display;

/**
 * The timeout of the scanning work (format checks and reads of slide files), in seconds, shared by the
 * directory scanner.
 */
public final class Timeouts {

    private static volatile int seconds = 60;

    private Timeouts() {
    }

    /**
     * @param timeoutSeconds the timeout in seconds, above 0
     */
    public static void set(int timeoutSeconds) {
        if (timeoutSeconds <= 0) {
            throw new IllegalArgumentException("Timeout must be positive: " + timeoutSeconds);
        }
        seconds = timeoutSeconds;
    }

    /**
     * @return the timeout in seconds
     */
    public static int get() {
        return seconds;
    }
}
