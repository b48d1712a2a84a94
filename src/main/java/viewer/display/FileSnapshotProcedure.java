/*
 * Export procedure that asks for a file path, renders the whole cell grid as a montage and writes
 * it there as JPEG. An empty choice ends the procedure with no finished or cancelled report. Any
 * IOException from rendering or writing is reported as the generic image-producer error.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

class FileSnapshotProcedure extends AbstractExportProcedure
{
  private final ValueSource2<CellGrid> cellSource;

  FileSnapshotProcedure(
    ExportProcedureContext context,
    ValueSource2<CellGrid> cellSource)
  {
    super(false, context);
    this.cellSource = cellSource;
  }

  @Override
  protected void perform(ExportProgress reporter)
  {
    try
    {
      reporter.prompt(Messages.get("viewer.export.nativeexport.userinput.fileselection"));
      String file = DialogFactories
          .filePathChooser(getComponent())
          .choose(
            PathChooser.NONE,
            new JpgFileConverter());

      if (!TextUtils.isEmpty(file))
      {
        reporter.working(Messages.get("viewer.export.snapshot.working.preparing"));
        // The montage is rendered only after a path is chosen, so a declined dialog costs no
        // rendering.
        BufferedImage image = ViewerUtils.renderMontage(cellSource, 0);
        reporter.working(Messages.get("viewer.export.snapshot.file.working.saving"));
        // "JPEG" here and "jpeg" in the region writer are both format names registered by the
        // standard JDK JPEG writer.
        ImageIO.write(image, "JPEG", new File(file));
        reporter.finished(Messages.get("viewer.export.snapshot.file.finished", file));
      }
    }
    catch (IOException e)
    {
      reporter.fail(Messages.get("viewer.export.imageproducer.error"), e);
    }
  }
}
