/*
 * Prints one image on a single page, shrinking it to fit the imageable area when it is larger and
 * centring it there. print handles page 0 only; computeScale gives the ratio that fits both width
 * and height.
 */
package viewer.display;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

class ImagePrintable
  implements Printable
{
  private BufferedImage image;

  ImagePrintable(BufferedImage image)
  {
    this.image = image;
  }

  @Override
  public int print(Graphics g, PageFormat pf, int page) throws PrinterException
  {
    // only print the first page
    if (page > 0)
    {
      return NO_SUCH_PAGE;
    }
    
    // compute the scale
    Dimension paperSize = new Dimension((int)pf.getImageableWidth(), (int)pf.getImageableHeight());
    double scale = computeScale(paperSize);
    
    // A scale above 1 is capped, so small images print at their own size: a 400x300 image on a
    // 500x700 area has scale 1.25 and prints 400x300 at offset (50, 200) from the area origin.
    int width = (int)(image.getWidth() * Math.min(scale, 1.0));
    int height = (int)(image.getHeight() * Math.min(scale, 1.0));

    // center everything
    double offsetX = pf.getImageableX() + (pf.getImageableWidth() - width) / 2.0;
    double offsetY = pf.getImageableY() + (pf.getImageableHeight() - height) / 2.0;

    // draw the image scaled and centered on the page that the user can print
    if (scale < 1.0)
    {
      AffineTransform scaling = AffineTransform.getScaleInstance(scale, scale);

      if (g instanceof Graphics2D)
      {
        Graphics2D g2d = (Graphics2D)g;
        AffineTransform translation = AffineTransform.getTranslateInstance(offsetX, offsetY);
        // Concatenating after the translation scales the image first, then moves it to the offset.
        translation.concatenate(scaling);
        g2d.drawImage(image, translation, null);
      }
      else
      {
        // Without Graphics2D, the image is scaled into an intermediate RGB buffer of the computed
        // size, which is then drawn unscaled at the offset.
        BufferedImage scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D)scaledImage.getGraphics();
        g2d.drawImage(image, scaling, null);
        g.drawImage(scaledImage, (int)offsetX, (int)offsetY,  null);
      }
    }
    else
    {
      g.drawImage(image, (int)offsetX, (int)offsetY, null);
    }
    
    return PAGE_EXISTS;
  }

  private double computeScale(Dimension paperSize)
  {
    double paperWidth = paperSize.getWidth();
    double paperHeight = paperSize.getHeight();
    
    double widthScale = paperWidth / (double)image.getWidth();
    double heightScale = paperHeight / (double)image.getHeight();
    // The smaller ratio wins so both dimensions fit: a 1000x500 image on 500x500 gives min(0.5,
    // 1.0) = 0.5.
    double scale = Math.min(widthScale, heightScale);
    
    return scale;
  }

}
