/*
 * Supplies a snapshot writer that saves to a JPEG file the user chooses. chooseWriter prompts
 * through the reporter and opens a path chooser seeded with the render mode name of the displayed
 * slide, the requested position and the current image settings. An empty choice yields NO_OP;
 * otherwise the returned writer saves the image it is later given to that path and reports saving,
 * finished or failure.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

class FileSnapshotOutput implements SnapshotChooser
{
  private final ValueSource2<DisplayedSlideDescription> slideSource;
  private final ValueSource2<ImageSelection> imageSettings;
  private final JComponent component;

  FileSnapshotOutput(
    ValueSource2<DisplayedSlideDescription> slideSource,
    ValueSource2<ImageSelection> imageSettings,
    JComponent component)
  {
    this.slideSource = slideSource;
    this.imageSettings = imageSettings;
    this.component = component;
  }
  
  @Override
  public ImageWriter2 chooseWriter(
    final RequestedImagePosition requestedPosition,
    ExportProgress reporter)
  {
    // NO_OP remains the result when the user picks no path, so callers still receive a writer.
    ImageWriter2 action = NO_OP;
    reporter.prompt(Messages.get("viewer.export.default.userinput.fileselection"));
    // The chosen path is final so that the anonymous writer below can capture it.
    final String path = chooseFile(requestedPosition);
    if (!TextUtils.isEmpty(path))
    {
      action = new ImageWriter2()
      {
        @Override
        public void write(
          BufferedImage image,
          PaintedImagePosition position,
          ExportProgress p)
        {
          if (!TextUtils.isEmpty(path))
          {
            try
            {
              p.working(Messages.get("viewer.export.snapshot.file.working.saving", path));
              writeImage(image, "jpeg", path);
              p.finished(Messages.get("viewer.export.snapshot.file.finished", path));
            }
            catch (IOException e)
            {
              // Write errors are reported with the exception's own localized message rather than a
              // catalogue text.
              p.fail(e.getLocalizedMessage(), e);
            }
          }
          else
          {
            p.cancelled(Messages.get("viewer.export.default.cancelling"));
          }
        }
      };
    }
    
    return action;
  }
  
  /**
   * Being protected, the dialog step can be overridden; the slide description and image settings
   * are read at call time.
   */
  protected String chooseFile(
    RequestedImagePosition requestedPosition)
  {
    String path = DialogFactories.namedPathChooser(component).resolve(
        slideSource.get().getRenderMode().getName(), requestedPosition, imageSettings.get(),
        new JpgFileConverter());
    return path;
  }
  
  protected void writeImage(
      BufferedImage image,
      String format,
      String path) throws IOException
    {
      // A null path writes nothing and raises no error.
      if (path != null)
      {
        ImageIO.write(
          image, 
          format, 
          new File(path));
      }
    }
}
