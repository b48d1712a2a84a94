package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;
import com.quatetix.mscope.imaging.util.DefaultTileSetBuilder;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import org.apache.log4j.Logger;

/**
 * Static utilities for image rendering using tile-based files.
 */
public class ImageScaler {

	private static final Logger log = Logger.getLogger(ImageScaler.class);

	/**
	 * Render the best resolution available for a slide.
	 *
	 * @param targetSize       Image size to render
	 * @param slide            Slide to render
	 * @param selection        Selection of images to render
	 * @param tileSetter Tile Setter to use to load the scans
	 * return an image whose the best approximation of the slide given selection and target size
	 */
	public static BufferedImage renderPhysicalImage(ImageSize targetSize, SlideInfo slide, ImageSelection selection, TileSource tileSetter) {
		// The layout is derived from the slide info, so the whole slide is the region rendered.
		ImageLayout region = VirtualSlideFactory.create(slide);
		return renderRegion(targetSize, region, selection, tileSetter);
	}

	/**
	 * Render a given region of a slide.
	 *
	 * @param targetSize       Image size to render
	 * @param region           Region to be rendered
	 * @param selection        Selection of images to render
	 * @param tileSetter Tile Setter to use to load the scans
	 * return an image whose the best approximation of the slide given selection and target size
	 */
	public static BufferedImage renderRegion(ImageSize targetSize, ImageLayout region, ImageSelection selection, TileSource tileSetter) {
		// get the level at which we'll work
		SlideZoomLevel level = SlideLevelUtils.levelForSize(targetSize, SlideUtils.RoundingMode.ROUND_TOWARDS_BOTTOM, region);
		// The level is the largest one not above targetSize, because levels are rounded towards
		// the bottom. If no level fits, the result is null.
		try{
			if (level != null) {
				ImageLayer levelViewport = level.toViewport();
				BufferedImage rendered = renderTiles(new MediaScale(levelViewport.getSize()), levelViewport, selection, tileSetter);
				// renderTiles returns null when painting failed. That null is passed on unchanged
				// because downscaleToFit reads the image size and cannot take null.
				return rendered == null ? null : downscaleToFit(targetSize.getWidth(), targetSize.getHeight(), rendered);
			}	else {
					return null;
			}
		}
		finally{
			// This runs on every exit, including the null return and any exception, once the
			// full-level image is no longer referenced.
			System.gc();
		}
	}

	/**
	 * Render the given bounds at the given reference layer.
	 *
	 * @param targetSize Size to render
	 * @param levelView  Reference layer
	 * @param selection  Images to render
	 * @param tileSetter Tile Setter to use to load the scans
	 * @return a buffered image of desired size
	 */
	public static BufferedImage renderTiles(MediaScale targetSize, ImageLayer levelView, ImageSelection selection, TileSource tileSetter) {
		BufferedImage img;
		try {
			img = new BufferedImage(targetSize.getWidth(), targetSize.getHeight(), BufferedImage.TYPE_INT_RGB);
			// The background goes in first so that areas no tile covers keep the slide background.
			// TYPE_INT_RGB has no alpha, so nothing stays transparent.
			fillBackground(img, levelView, selection);
			// An MScopeException from building the tile set or from rendering discards the whole
			// image. The caller gets null, never a partly painted image.
			RendererFactory.createRenderer(levelView, new DefaultTileSetBuilder().buildTileSet(levelView, targetSize, selection), targetSize, tileSetter).render(img);
		} catch (MScopeException exception) {
			log.warn("Could not paint image", exception);
			img = null;
		}

		return img;
	}

	/**
	 * Draw a layer with rotation, shift and maximum size.
	 *
	 * @param selection     Images to render
	 */
	public static BufferedImage renderRotated(ImageLayer layerView,
	                                          Bounds bounds,
	                                          Bounds maximalBounds,
	                                          MediaSource direction,
	                                          ImageSelection selection,
	                                          int maxWidth,
	                                          int maxHeight,
	                                          TileSource tileSetter) {
		ImageSize s = layerView.getSize();
		// draw the image
		BufferedImage image = renderTiles(new MediaScale(bounds, s), layerView, selection, tileSetter);
		// rotate it according to the rotation
		ImageSize finalSize = new MediaScale(maximalBounds, MediaMath.rotatedSize(s, direction)).getSize();
		// draw tiles at the correct position in the extended final image
		BufferedImage result = new BufferedImage(finalSize.getWidth(), finalSize.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();

		// The region origin is both the pivot of the rotation and the reference for the shift.
		MediaOrigin origin = new MediaScale(bounds, s).getOrigin();
		// Compute the shift between the entire slide and the region drawn in pixel
		// adding 0.5 rounds half of the final size
		int xshift = origin.getX() - (int) (finalSize.getWidth() / 2.0 + 0.5);
		int yshift = origin.getY() - (int) (finalSize.getHeight() / 2.0 + 0.5);

		// concatenate appends the rotation, so drawn points are rotated about the origin first and
		// shifted afterwards. Reversing the order would rotate about a shifted pivot.
		AffineTransform affT = (xshift == 0 && yshift == 0) ? new AffineTransform() : AffineTransform.getTranslateInstance(-xshift, -yshift);
		if (direction != MediaSource.NONE) { // only rotate when there is a rotation
			// The angle is negated, so the image turns opposite to direction.radians.
			affT.concatenate(AffineTransform.getRotateInstance(-direction.radians, origin.getX(), origin.getY()));
		}
		g.setTransform(affT);
		g.drawImage(image, new MediaScale(bounds, s).getX(), new MediaScale(bounds, s).getY(), null);
		g.dispose();

		return downscaleToFit(maxWidth, maxHeight, result);
	}

	/**
	 * Returns the same instance when the image already fits. Otherwise the aspect ratio is kept
	 * and the limiting side equals its maximum. For example, 4000x2000 into 1000x1000 gives ratios
	 * 4 and 2, so the result is 1000 by floor(1000 * 2/4) = 500.
	 */
	public static BufferedImage downscaleToFit(final int maxWidth, final int maxHeight, final BufferedImage image) {
		double ratioWidth = (double) image.getWidth() / maxWidth;
		double ratioHeight = (double) image.getHeight() / maxHeight;
		if (!((ratioWidth <= 1) && (ratioHeight <= 1))) {
			int width;
			int height;
			if (ratioWidth > ratioHeight) {
				width = maxWidth;
				height = (int) Math.floor((double) maxHeight * (ratioHeight / ratioWidth));
			} else {
				width = (int) Math.floor((double) maxWidth * (ratioWidth / ratioHeight));
				height = maxHeight;
			}
			{
				BufferedImage tmp = image;
				BufferedImage scaledImage = null;
				Graphics2D g2 = null;
				int oldTmpWidth = tmp.getWidth();
				int oldTmpHeight = tmp.getHeight();
				int currentWidth = image.getWidth();
				int currentHeight = image.getHeight();
				// getType() is 0 for custom image types, which cannot be used to construct a
				// BufferedImage, so those get TYPE_3BYTE_BGR.
				int tmpType = (image.getType() > 0) ? image.getType() : BufferedImage.TYPE_3BYTE_BGR;
				do {
					// Each pass halves the size but never goes below the target, so several
					// bilinear steps replace one large jump. In the example above, 4000x2000
					// becomes 2000x1000 and then 1000x500.
					currentWidth = Math.max(currentWidth / 2, width);
					currentHeight = Math.max(currentHeight / 2, height);

					// One buffer at the first-pass size is reused. Later passes draw smaller
					// copies of its own content into its top-left corner.
					if (scaledImage == null) {
						//First time in loop
						scaledImage = new BufferedImage(currentWidth, currentHeight, tmpType);
						g2 = scaledImage.createGraphics();
						g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
						g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
						g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
					}
					g2.drawImage(tmp, 0, 0, currentWidth, currentHeight, 0, 0, oldTmpWidth, oldTmpHeight, null);
					oldTmpWidth = currentWidth;
					oldTmpHeight = currentHeight;
					tmp = scaledImage;
				} while (!((currentWidth <= width) && (currentHeight <= height)));
				g2.dispose();
				BufferedImage rescaled;
				// When the buffer is larger than the target, only its top-left width x height
				// region is copied, because that region holds the last pass.
				if ((tmp.getWidth() == width) && (tmp.getHeight() == height)) {
					rescaled = tmp;
				} else {
					rescaled = new BufferedImage(width, height, tmpType);
					Graphics2D g = rescaled.createGraphics();
					g.drawImage(tmp, 0, 0, null);
					g.dispose();
				}

				return rescaled;
			}
		} else {
			return image;
		}
	}

	/**
	 * Pad the given smaller image to the target image size given by the first argument.
	 *
	 * @param targetSize The desired size of the resulting image.
	 * @param s          The image to be padded. Will be centered when padded.
	 * @return Image with dimensions imageSize that contains i centered in the new area. Area outside of original image is
	 * filled with white color.
	 */
	public static BufferedImage padToSizeWhite(BufferedImage s, ImageSize targetSize) {
		return padToSize(s, targetSize, Color.white);
	}

	/**
	 * Pad the given smaller image to the target image size given by the first argument.
	 *
	 * @param targetSize  The desired size of the resulting image.
	 * @param smallImage  The image to be padded. Will be centered when padded.
	 * @param fillInColor The image will be filled with this color outside of the original image.
	 * @return Image with dimensions imageSize that contains i centered in the new area. The given fillInColor is used as
	 * color outside of the original image i.
	 */
	public static BufferedImage padToSize(BufferedImage smallImage, ImageSize targetSize, Color fillInColor) {
		// The new image takes the type of smallImage, so a custom-type input (type 0) makes the
		// constructor throw IllegalArgumentException.
		BufferedImage bgImage = new BufferedImage(targetSize.getWidth(), targetSize.getHeight(), smallImage.getType());
		Graphics2D g2D = bgImage.createGraphics();
		g2D.setPaint(fillInColor);
		g2D.fillRect(0, 0, targetSize.getWidth(), targetSize.getHeight());
		// Centering uses integer division, so any odd remainder goes right or below. For example,
		// 7 in 10 leaves 1 pixel left and 2 pixels right. A target smaller than the image gives
		// negative offsets, which clip it.
		g2D.drawImage(smallImage, (targetSize.getWidth() - smallImage.getWidth()) / 2, (targetSize.getHeight() - smallImage.getHeight()) / 2, null);
		g2D.dispose();
		return bgImage;
	}

	/**
	 * Fill the given image i with the given color.
	 *
	 * @param i     The image to be filled.
	 * @param color The color to be used to fill the image.
	 */
	public static void fillColor(BufferedImage i, Color color) {
		Graphics2D g = i.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, i.getWidth(), i.getHeight());
		g.dispose();
	}

	/**
	 * Compute the actual bounds of a tile in a layer.
	 *
	 * @param tileX The column index of the tile.
	 * @param tileY The row index of the tile.
	 * @param img   The image from which we extract one of its tiles.
	 * @return the buonds of the desired tile in the layer corresponding to the pixel position the tile occupies in the image.
	 */
	public static MediaScale computeTileBounds(int tileX, int tileY, PhysicalImage3 img) {
		PhysicalSlide slide = img.getTile();
		ImageSize tileSize = slide.getTileSize();
		ImageSize overlap = slide.getTileOverlap();
		ImageSize layerSize = slide.getLayerSize();
		// Tiles advance by the tile size minus the overlap, and the last row and column are cut at
		// the layer edge. For example, with tile 256, overlap 2 and layer width 1000, tile 3
		// starts at x 762 and is 238 wide.
		int x = tileX * (tileSize.getWidth() - overlap.getWidth());
		int y = tileY * (tileSize.getHeight() - overlap.getHeight());
		int w = Math.min(x + tileSize.getWidth(), layerSize.getWidth()) - x;
		int h = Math.min(y + tileSize.getHeight(), layerSize.getHeight()) - y;
		return MediaScale.of(x, y, w, h);
	}

	/**
	 * Fill the area without images with the background color of the slide. If the slide does not have a background color
	 * (null), the fill color is selected according to the images that are displayed, with black for FL as background
	 * color and white for color images as background color.
	 */
	public static void fillBackground(BufferedImage image, ImageLayer layerViewport, ImageSelection selection) {
		Color bkg = layerViewport.getLevel().getSlide().getBackgroundColour();
		Graphics2D g = image.createGraphics();
		// The slide's own background colour wins. The derived colour is used only when it is null.
		g.setColor(bkg != null ? bkg : backgroundColor(layerViewport, selection));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
	}

	/**
	 * Only the first image in the selection decides, because of the break. An empty selection
	 * gives white.
	 */
	private static Color backgroundColor(ImageLayer level, ImageSelection selection) {
		for (PhysicalImage3 img : selection.getImages(level)) {
			if (img.getImageType() == ImageType.HR_FLUORESCENCE) {
				return Color.BLACK;
			}
			break;
		}
		return Color.WHITE;
	}

	/**
	 * Each output band is the source channel scaled by the matching tint byte, divided by 255. For
	 * example, red 200 with tint 128 gives 100. Results stay within 0..255.
	 */
	public static BufferedImage tintChannels(BufferedImage image, int tintColour) {
		BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		final Graphics2D g = newImage.createGraphics();
		int width = newImage.getWidth();
		int height = newImage.getHeight();
		WritableRaster raster = newImage.getRaster();
		// The tint int holds red in its lowest byte and blue in bits 16-23, the reverse of
		// java.awt.Color's packing.
		int redColor = (tintColour) & 0xFF;
		int greenColor = (tintColour >> 8) & 0xFF;
		int blueColor = (tintColour >> 16) & 0xFF;
		g.drawImage(image, 0, 0, null);
		for (int xx = 0; xx < width; xx++) {
			for (int yy = 0; yy < height; yy++) {
				int pixel = image.getRGB(xx, yy);
				// In a TYPE_3BYTE_BGR raster, band 0 is red, band 1 green and band 2 blue,
				// whatever the byte order in memory.
				raster.setSample(xx, yy, 0, ((pixel >> 16) & 0xFF) * redColor / 255);
				raster.setSample(xx, yy, 1, ((pixel >> 8) & 0xFF) * greenColor / 255);
				raster.setSample(xx, yy, 2, (pixel & 0xFF) * blueColor / 255);

			}
		}
		return newImage;
	}

	/**
	 * Colorize the given image according to the given wavelength. The input channel is blue below 490nm, green below
	 * 580nm and red from 580nm on.
	 *
	 * @param image             Image to be colorized, must hold 8bit sRGB BYTE data without alpha
	 * @param channelMultiplier Wavelength of the measured dye in nm, selects the input channel and the output color
	 */
	public static BufferedImage applyWavelengthColor(BufferedImage image, double channelMultiplier) {
		// Works in place: the pixel data of the given image is overwritten, and the same instance
		// is returned.
		validateRgb8(image);
		double[] wavelengthColorWeights = wavelengthWeights(channelMultiplier);
		// determine input channel according to measured dye wavelength
		int inputChannel;
		if(channelMultiplier <490){ // 490nm is the border given colors G and B are measured from
			inputChannel = 0; // wavelength <490
		}else if(channelMultiplier <580){ // 580 given hard border between G and R
			inputChannel = 1; // wavelength >= 490
		}else{
			inputChannel = 2; // wavelength >= 580
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// iterate over all pixels of the image, which must hold BYTE data
		DataBuffer db = image.getRaster().getDataBuffer();
		// The indexing below expects 3 bytes per pixel in B,G,R order with rows packed back to
		// back, as TYPE_3BYTE_BGR stores them.
		if (db.getDataType() != DataBuffer.TYPE_BYTE) {
			throw new IllegalArgumentException("Input image has to be of type BYTE for fluorescence coloring to be applied, but is " + db.getDataType() + ".");
		} else {
			byte data[] = ((DataBufferByte) db).getData();
			final int indexShift = 3; // we have RGB images as input
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// the channels in data are in order B,G,R
					// with value in 0...255
					double colorIntensity = (data[(y * w + x)*indexShift + inputChannel] & 0xFF) + 0.5; // signed byte -> unsigned, centred in its step
					int blue = (int) (colorIntensity * wavelengthColorWeights[2]);
					// Weights exceed 1 only below 380 nm; at 320 nm the red weight is 2. That
					// range is where this clamp takes effect.
					data[(y * w + x)*indexShift ]=   (byte) ((blue < 0xFF) ? blue : 0xFF);
					int green = (int) (colorIntensity * wavelengthColorWeights[1]);
					data[(y * w + x)*indexShift + 1]=   (byte) ((green < 0xFF) ? green : 0xFF);
					int red=  (int) (colorIntensity * wavelengthColorWeights[0] );
					data[(y * w + x)*indexShift + 2]= (byte) ((red < 0xFF) ? red : 0xFF);
				}
			}
		}
		return image;
	}


	/**
	 * Validate if the given image is suitable for usage with coloring, that is, 24bit sRGB without alpha.
	 *
	 * @throws RuntimeException If input error found.
	 */
	public static void validateRgb8(BufferedImage image) {
		// Checks run in order: band count, then bit depth, then alpha, then colour space. The
		// first failure is the one reported.
		SampleModel sampleModel = image.getSampleModel();
		ColorModel colorModel = image.getColorModel();
		if (!(sampleModel.getNumBands() == 3
				&& (colorModel.getColorSpace().getNumComponents() == 3))) {
			throw new RuntimeException("Input image has to have 3 color channels / data bands, has " + sampleModel.getNumBands() + " bands and " + colorModel.getColorSpace()
					.getNumComponents() + " color components.");
		} else if (!(sampleModel.getSampleSize(0) == 8 && sampleModel.getSampleSize(1) == 8 && sampleModel.getSampleSize(2) == 8)) {
			throw new RuntimeException("Input image must be 8bit for every color channel, is " + sampleModel.getSampleSize(0) + "-" + sampleModel.getSampleSize(1) + "-" + sampleModel.getSampleSize(
					2) + ".");
		} else if (colorModel.isAlphaPremultiplied() || colorModel.hasAlpha()) {
			throw new RuntimeException("Input image must not have alpha channel.");
		} else if (!colorModel.getColorSpace().isCS_sRGB()) {
			throw new RuntimeException("Input image must be in the sRGB colour space.");
		}
	}

	/**
	 * Measurement of colors in the visible light, red, blue, green.
	 *
	 * @param wavelength Wavelength of measured color in nm.
	 * @return An array in the following form [r,g,b] with each value in the range [0-1], representing the color for the
	 * given visible wavelength.
	 */
	private static double[] wavelengthWeights(double wavelength) {
		// Piecewise-linear ramps between fixed wavelengths. For example, 460 nm gives [0, 0.4, 1]
		// and 600 nm gives [1, 45/65 ≈ 0.69, 0]. Values are never negative. They exceed 1 only for
		// red below 380 nm.
		double r;
		double g;
		double b;
		if (wavelength < 440) {
			// wavelength below 440, mainly between blue and red, some of each
			r = -1 * (wavelength - 440) / (440 - 380);
			g = 0;
			b = 1;
		} else if (wavelength < 490) {
			// wavelength between 440 and 490, mainly between blue and green, some of each
			r = 0;
			g = (wavelength - 440) / (490 - 440);
			b = 1;
		} else if (wavelength < 510) {
			// wavelength between 490 and 510, mainly between green and blue, some of each
			r = 0;
			g = 1;
			b = -1 * (wavelength - 510) / (510 - 490);
		} else if (wavelength < 580) {
			// wavelength between 510 and 580, mainly between green and red, some of each
			r = (wavelength - 510) / (580 - 510);
			g = 1;
			b = 0;
		} else if (wavelength < 645) {
			// wavelength between 580 and 645, mainly between red and green, some of each
			r = 1;
			g = -1 * (wavelength - 645) / ((645 - 580));
			b = 0;
		} else {
			// wavelength >=645, mostly red
			r = 1;
			g = 0;
			b = 0;
		}
		return new double[]{r, g, b};
	}

	/* RGB conversion */

	/**
	 * Make compatible image suitable for RGB operations.
	 */
	public static BufferedImage compatibleImage(BufferedImage image) {
		// Only TYPE_4BYTE_ABGR maps to TYPE_3BYTE_BGR. Every other type, including ones with
		// alpha, maps to TYPE_INT_RGB. The result is blank and has no alpha.
		int type;
		switch (image.getType()) {
			case BufferedImage.TYPE_4BYTE_ABGR:
				type = BufferedImage.TYPE_3BYTE_BGR;
				break;
			default:
				type = BufferedImage.TYPE_INT_RGB;
		}
		return new BufferedImage(image.getWidth(), image.getHeight(), type);
	}

	public static boolean hasAlpha(BufferedImage image) {
		return image.getColorModel().hasAlpha();
	}

	/**
	 * Draw one image on top of a background (image sizes must match!), returning the result image.
	 *
	 * @param below      image to be below input image
	 * @param background Background color to draw behind
	 * @param result     Resulting image. Must be initialized with same dimensions and a suitable image type, the method does
	 *                   not check the type. Use {@link #compatibleImage(java.awt.image.BufferedImage)} to create result image
	 *                   for RGB operations.
	 */
	public static BufferedImage drawOnBackground(BufferedImage below, Color background, BufferedImage result) {
		// The fill and the draw use the size of below, so result must be at least that large.
		// Alpha in below is blended over the background colour.
		int w = below.getWidth();
		int h = below.getHeight();

		Graphics2D g = result.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, w, h);
		g.drawImage(below, null, 0, 0);
		g.dispose();
		return result;
	}

	/**
	 * Draw one image on top of a background (image sizes must match!), returning a new image.
	 *
	 * @param below      image to be below input image
	 * @param background Background color to draw behind
	 */
	public static BufferedImage flattenOnBackground(BufferedImage below, Color background) {
		return drawOnBackground(below, background, compatibleImage(below));
	}
}
