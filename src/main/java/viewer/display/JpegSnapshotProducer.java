/*
 * Supplies an export writer that saves the rendered snapshot as a temporary JPEG and then opens it
 * in ImageJ. chooseWriter creates the temp file up front. The returned writer reports saving,
 * writes the image, reports finished and launches ImageJ on the file path. I/O and interruption
 * errors go to the progress reporter. If the temp file cannot be created, that failure is reported
 * and NO_OP is returned.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;
import com.quatetix.mscope.viewer.component.tools.ImageJLauncher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

class JpegSnapshotProducer implements SnapshotChooser
{
  private final ValueSource2<DisplayedSlideDescription> slides;
  private final ValueSource2<ImageSelection> imageHolder;
  private final JComponent component;

  JpegSnapshotProducer(
      ValueSource2<DisplayedSlideDescription> slides, 
      ValueSource2<ImageSelection> imageHolder,
      JComponent component)
  {
    this.slides = slides;
    this.imageHolder = imageHolder;
    this.component = component;
  }
  
  @Override
  public SnapshotChooser.ImageWriter2 chooseWriter(RequestedImagePosition position, final ExportProgress reporter)
  {
    try
    {
      // Created in the default temporary-file directory before any rendering happens, so the path
      // is fixed when the writer is returned.
      final File file = File.createTempFile("mScope-ImageJ", ".jpg");
      final String path = file.getAbsolutePath();
      return new SnapshotChooser.ImageWriter2()
      {
        @Override
        public void write(BufferedImage image, PaintedImagePosition model, ExportProgress reporter)
        {
          if (!TextUtils.isEmpty(path))
          {
            try
            {
              reporter.working(Messages.get("viewer.export.snapshot.file.working.saving", path));
              ImageIO.write(image, "JPEG", file);
              reporter.finished(Messages.get("viewer.export.snapshot.file.finished", path));
              
              // ImageJ is launched only after the file is written and finished has been reported.
              // A failure at launch is therefore reported through fail after finished.
              ImageJLauncher.runImageJ(path);
            }
            catch (IOException ex)
            {
              reporter.fail(ex.getLocalizedMessage(), ex);
            }
            catch (InterruptedException ex)
            {
              reporter.fail(ex.getLocalizedMessage(), ex);
            }
          }
          else
          {
            reporter.cancelled(Messages.get("viewer.export.default.cancelling"));
          }
        }
      };
    }
    catch (IOException ex)
    {
      reporter.fail(Messages.get("viewer.export.imageproducer.error"), ex);
    }
    return NO_OP;
  }
}
