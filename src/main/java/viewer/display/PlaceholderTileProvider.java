/*
 * Serves tile bytes for a layer that has no scanned tiles. Given an image, it returns that image
 * encoded as JPEG for every tile index; without one, it draws a 512 x 512 white tile with a logo
 * resource centred on it and rebuilds it on each call.
 */
package viewer.display;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileIndex;

import org.apache.log4j.Logger;

/** Provides custom placeholder images using a classpath resource for the logo. */
public class PlaceholderTileProvider implements TileDataSource {
	private static final Logger logger = Logger.getLogger(PlaceholderTileProvider.class);
	/**
	 * Hints shared by the tile canvas and the logo: anti-aliasing for shapes and text plus bicubic
	 * interpolation.
	 */
	private static final Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
	static {
		renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	}

	private final BufferedImage image;

	public PlaceholderTileProvider() {
		this.image = null;
	}

	public PlaceholderTileProvider(BufferedImage image) {
		this.image = image;
	}

	@Override
	public byte[] readTile(TileIndex tileIndex) throws IOException {
		if (image != null) {
			return ImageIoUtils.encodeJpeg(image);
		}

		// TYPE_INT_RGB has no alpha, and the white fill covers the whole tile, so the result is
		// fully opaque.
		final BufferedImage imgBuffer = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = imgBuffer.createGraphics();
		g.setRenderingHints(renderingHints);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 512, 512);
		try {
			URL logoUrl = ImageLoader.load("images/no-image_200x200.png");
			if (logoUrl == null) {
				logger.error("Can't find 'images/no-image_200x200.png'");
				// A missing logo resource returns an empty byte array rather than the plain white
				// tile.
				return new byte[0];
			}

			BufferedImage logo = ImageIO.read(logoUrl);
			Graphics2D logoGraphics = logo.createGraphics();
			logoGraphics.setRenderingHints(renderingHints);
			logoGraphics.drawImage(logo, 0, 0, null);
			logoGraphics.dispose();
			// Centring example: a 200 x 200 logo is drawn at ((512 - 200) / 2, (512 - 200) / 2) =
			// (156, 156).
			g.drawImage(logo, (512 - logo.getWidth()) / 2, (512 - logo.getHeight()) / 2, null);
		} catch (IOException e) {
			// A logo that fails to load is only logged, and the plain white tile is still
			// returned.
			logger.warn(e);
		}
		g.dispose();
		return ImageIoUtils.encodeJpeg(imgBuffer);
	}
}
