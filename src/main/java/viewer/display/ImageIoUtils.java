/*
 * Converts between encoded image bytes and BufferedImage through the standard ImageIO registry.
 */
package viewer.display;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageIoUtils {
  
  /**
   * ImageIO.read returns null instead of throwing when no installed reader recognises the bytes.
   */
  public static BufferedImage decode(byte[] data) throws IOException {
    return ImageIO.read(new ByteArrayInputStream(data));
  }
  
  public static byte[] encodeJpeg(BufferedImage image) throws IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    
    // If no JPEG writer accepts the image, write returns false and the method returns an empty
    // array.
    ImageIO.write(image, "JPEG", stream);
    
    stream.flush();
    byte[] result = stream.toByteArray();
    stream.close();
    return result;
  }
}
