package viewer.display;

/**
 * Measures how long a task has been running, across pauses: the running time grows while the tracker is
 * started and keeps its value while stopped.
 */
public interface ProgressTracker {

    /**
     * Starts (or resumes) timing; no effect while running.
     */
    void start();

    /**
     * Stops timing and keeps the running time; no effect while stopped.
     */
    void stop();

    /**
     * Brings the running time up to now while running.
     */
    void update();

    /**
     * @return the running time in milliseconds as of the last start, stop or update
     */
    long getDuration();
}
