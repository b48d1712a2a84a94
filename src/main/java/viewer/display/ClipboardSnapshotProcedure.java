/*
 * Export procedure that renders the whole cell grid as one montage image and copies it to the
 * clipboard, reporting preparation, completion or failure through the progress reporter.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.awt.image.BufferedImage;
import java.io.IOException;

class ClipboardSnapshotProcedure extends AbstractExportProcedure
{
  private final ValueSource2<CellGrid> gridSource;

  ClipboardSnapshotProcedure(ExportProcedureContext context, ValueSource2<CellGrid> gridSource)
  {
    super(false, context);
    this.gridSource = gridSource;  
  }

  @Override
  protected void perform(ExportProgress reporter)
  {
    try
    {
      reporter.working(Messages.get("viewer.export.snapshot.working.preparing"));
      // The grid source is read only when the procedure runs, so the montage shows the grid as it
      // is when the action fires.
      BufferedImage image = ViewerUtils.renderMontage(gridSource, 0);
      ClipboardUtils.copyImage(image);
      reporter.finished(Messages.get("viewer.export.snapshot.clipboard.finished"));
    }
    catch (IOException e)
    {
      // Rendering failures arrive as IOException and are reported with the generic image-producer
      // error instead of propagating.
      reporter.fail(Messages.get("viewer.export.imageproducer.error"), e);
    }
  }
}
