/*
 * Makes a thumbnail no larger than 128x128 from a TIFF file by decoding only the page chosen by
 * TiffUtils.findFirstWithoutTag. The page is read through JAI into a BufferedImage, rebuilt with a
 * new color model when its pixels are 48 bits wide, and then downscaled. The file stream is closed
 * whether or not decoding succeeds.
 */
package viewer.display;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.media.jai.NullOpImage;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;

public class TiffThumbnailProvider extends ThumbnailProvider2
{
    @Override
    public BufferedImage createThumbnail(File imageFile)
        throws Exception
    {
        FileSeekableStream in = new FileSeekableStream(imageFile);
        try {
            // The decoder and the page search read the same seekable stream, which stays open
            // until the finally block.
            ImageDecoder fullImageDecoder = ImageCodec.createImageDecoder("tiff", in, null);
            int lowestResolution = TiffUtils.findFirstWithoutTag(in);
            RenderedImage renderedImage = fullImageDecoder.decodeAsRenderedImage(lowestResolution);
            // NullOpImage wraps the decoded page unchanged so that PlanarImage.getAsBufferedImage
            // can produce a BufferedImage from it.
            PlanarImage planarImage = new NullOpImage(renderedImage, null, OpImage.OP_IO_BOUND, null);
            BufferedImage image = planarImage.getAsBufferedImage();

            /*
             * 48-bit images are rebuilt with a component color model of 10 bits per component,
             * keeping the alpha and transparency settings and the data type of the source,
             * on a copy of the decoded raster.
             */
            ColorModel colorModel = renderedImage.getColorModel();
            if (colorModel.getPixelSize() == 48) {
                ComponentColorModel newColorModel = new ComponentColorModel(
                    renderedImage.getColorModel().getColorSpace(), new int[]{10,10,10},
                    colorModel.hasAlpha(), colorModel.isAlphaPremultiplied(), colorModel.getTransparency(),
                    renderedImage.getSampleModel().getDataType());
                WritableRaster raster = planarImage.copyData();
                image = new BufferedImage(newColorModel, raster, colorModel.isAlphaPremultiplied(), null);
            }
            // Both the plain image and the rebuilt image reach this call.
            return ImageScaler.downscaleToFit(128, 128, image);
        } finally {
            in.close();
        }
    }
}
