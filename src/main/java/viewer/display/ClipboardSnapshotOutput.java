/*
 * Supplies a snapshot writer that puts the painted image on the system clipboard and then reports
 * completion; choosing it asks the user nothing, so it never cancels and it ignores the requested
 * position.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import java.awt.image.BufferedImage;

class ClipboardSnapshotOutput implements SnapshotChooser
{
  @Override
  public ImageWriter2 chooseWriter(
    RequestedImagePosition requestedPosition,
    ExportProgress reporter)
  {
    ImageWriter2 writer = new ImageWriter2()
    {
      @Override
      public void write(
        BufferedImage image,
        PaintedImagePosition position,
        ExportProgress p)
      {
        ClipboardUtils.copyImage(image);
        
        p.finished(Messages.get("viewer.export.snapshot.clipboard.finished"));  
      }
    };
    
    return writer;
  }
}
