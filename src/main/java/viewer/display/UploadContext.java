package viewer.display;

/**
 * The upload of one file as its row's actions see it: it can be resumed, or cancelled (a finished upload is
 * cleared from the list).
 */
public interface UploadContext {

    /**
     * Starts the upload again where the server has it (a paused or failed upload).
     */
    void resume();

    /**
     * Stops the upload, or takes a finished upload out of the list.
     */
    void cancel();
}
