package viewer.display;

/**
 * Shows or records an error that a component met (for example a failed call to the server).
 */
public interface ErrorHandler {

    /**
     * @param title where the error happened (a component, a service)
     * @param message the description of the error for the user
     * @param error the cause, or null
     */
    void logError(String title, String message, Exception error);
}
