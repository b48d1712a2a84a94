package viewer.display;

/**
 * Resumes an upload (the "resume" button of an upload row).
 */
public class ResumeAction implements Action2 {

    private final UploadContext context;

    public ResumeAction(UploadContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.resume();
    }
}
