/*
 * Produces a tile-sized image for a slide. It asks the renderer for a base image, then either
 * draws the given tile over it with the slide's coloring or fills a background when there is no
 * tile.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.SlideImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TileComposer
{
    public static BufferedImage composeTile(BufferedImage tile, PhysicalSlide slide, ImageRenderer renderer) {
        SlideImage imageConfig = slide.getImage();
        ImageSize size = slide.getTileSize();
        Color transparencyColor = slide.getAlphaColour();

        BufferedImage result;
        // Alpha applies when the slide has a transparency color or when the tile's color model is
        // premultiplied.
        boolean alpha = transparencyColor != null || (tile != null && tile.isAlphaPremultiplied());

        if (alpha) {
            result = renderer.renderThumbnail(size.getWidth(), size.getHeight());
        }
        else {
            result = renderer.renderImage(size.getWidth(), size.getHeight());
        }

        if (tile != null) {
            int emissionColor = imageConfig.getChannelMultipliers();
            double wavelength = imageConfig.getEmissionWavelength();

            Graphics2D graphics = result.createGraphics();
            // Only one treatment applies, checked in this order: color keying, then wavelength
            // coloring when the wavelength is nonzero, then tinting. For example, wavelength 0
            // with multipliers 0xFF0000 tints the tile, while 0xFFFFFF leaves it unchanged.
            if (transparencyColor != null) {
                graphics.setComposite(new ColorKeyComposite(transparencyColor));
            }
            else if (wavelength != 0) {
                tile = ImageScaler.applyWavelengthColor(tile, wavelength);
            }
            // white in RGB without alpha
            else if (emissionColor != 0xFFFFFF) {
                tile = ImageScaler.tintChannels(tile, emissionColor);
            }

            graphics.drawImage(tile, 0, 0, null);
            graphics.dispose();
        }
        else if (! alpha) {
            Color background = imageConfig.getImage().getBackgroundColour();
            if (background == null) {
                background = Color.WHITE;
            }

            ImageScaler.fillColor(result, background);
        }

        return result;
    }
}
