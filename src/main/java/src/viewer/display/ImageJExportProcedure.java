/*
 * Renders the viewer's montage into a temporary JPEG file, reporting each stage to the progress
 * indicator, then launches ImageJ on that file's path. I/O failures are reported with a localized
 * message, and an interruption with the exception's own message.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Creates a temporary image and starts the ImageJ viewer if everything went well.
 */
class ImageJExportProcedure extends AbstractExportProcedure {

    private final Holder<CellGrid> viewerState;

    ImageJExportProcedure(ExportProcedureContext context, Holder<CellGrid> viewerState) {
        super(false, context);
        this.viewerState = viewerState;
    }

    @Override
    protected void perform(ExportProgress progress) {
        try {
            // createTempFile gives each run a new, uniquely named file between the given prefix
            // and the .jpg suffix.
            File file = File.createTempFile("mScope-ImageJ", ".jpg");
            String path = file.getAbsolutePath();
            progress.working(Messages.get("viewer.export.snapshot.working.preparing"));
            BufferedImage image = ViewerUtils.renderMontage(viewerState, 0);
            progress.working(Messages.get("viewer.export.snapshot.file.working.saving"));
            ImageIO.write(image, "JPEG", file);
            // Finished is reported, with the path, before ImageJ starts, so ImageJ is launched
            // only after the file has been fully written.
            progress.finished(Messages.get("viewer.export.snapshot.file.finished", path));
            com.quatetix.mscope.viewer.component.tools.ImageJLauncher.runImageJ(path);
        } catch (IOException e) {
            progress.fail(Messages.get("viewer.export.imageproducer.error"), e);
        } catch (InterruptedException e) {
            progress.fail(e.getLocalizedMessage(), e);
        }
    }

}
