package com.quatetix.mscope.viewer.component.export.common.procedure;

/**
 * The progress of one run of an export procedure, as the procedure reports it: what the user is asked for,
 * what is being done, and how the run ended (finished, cancelled or failed). The user may cancel the run; the
 * procedure polls {@link #isCancelled()}.
 */
public interface ExportProgress {

    /** Message key of the generic text of a finished export, for {@link #finished(String)}. */
    String DONE = "viewer.export.default.finished";

    /**
     * The procedure waits for the user (to choose a file, a region, a magnification ...).
     */
    void prompt(String message);

    /**
     * The procedure is working.
     */
    void working(String message);

    /**
     * The procedure is working and has done this much.
     *
     * @param percent 0 to 100
     */
    void progress(String message, int percent);

    /**
     * The run ended successfully.
     *
     * @param message the text to show, or {@link #DONE} for the generic text
     */
    void finished(String message);

    /**
     * The run was cancelled (by the user or because the input was missing).
     */
    void cancelled(String message);

    /**
     * The run failed.
     *
     * @param error the cause, or null
     */
    void fail(String message, Throwable error);

    /**
     * @return whether the run was cancelled
     */
    boolean isCancelled();

    /**
     * @return whether the run ended (finished, cancelled or failed)
     */
    boolean isDone();
}
