package viewer.display;

/**
 * Cancels the upload of a media.
 */
public class CancelAction implements Action2 {

    private final UploadContext context;

    public CancelAction(UploadContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.cancel();
    }
}
