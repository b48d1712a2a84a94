/*
 * Presents a single-picture file as a virtual image with one or two layers. Layer 0 is the picture
 * at full size and serves the file's own bytes. Layer 1 is a nested image that decodes, downscales
 * and re-encodes the picture as JPEG on demand; open creates it only when the picture exceeds
 * 640x480 and the decoder's subsampling gives a smaller size. open reads just the dimensions, and
 * loadDecodedImage fills the shared image field; once that field is set, the scaled layer
 * downsizes it instead of decoding the file again. Each layer exposes only the tile at 0,0.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.decoding.DecoderChain;
import com.quatetix.mscope.imaging.decoding.MemoryChecker;
import com.quatetix.mscope.imaging.decoding.Subsampling;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Abstract class for a flat image with a scaled layer.
 */
public abstract class FlatImage extends AbstractLayeredImage implements
		ImageFileInfo, FullVirtualImage, Tile {

	private final static Logger logger = Logger.getLogger(FlatImage.class);

	/** Source file. */
	protected File file;
	/** Full resolution image. */
	protected BufferedImage image;

	/** Scaled version of the image */
	private ScaledFlatImage scaledLayer = null;

	/**
	 * The size and absolute path are added only when detailed is true and the picture has been
	 * decoded; before decoding, or after close, the short name is returned even when detailed is
	 * true.
	 */
	@Override
	public String getName(boolean detailed) throws MScopeException, IOException {
		String name = "Flat virtual image " + getFormatName();

		if (image != null) {
			if (!detailed) {
				return name;
			}

			return name + " - " + image.getWidth() + " X " + image.getHeight()
					+ " : " + file.getAbsolutePath();
		} else {
			return name;
		}
	}

	@Override
	public void open() throws MScopeException, IOException {
		// The base class opens first; an already decoded picture then ends the method, so
		// dimensions are not reread and no scaled layer is built on this call.
		super.open();

		if (image != null)
			return;

		if (!file.exists()) {
			throw new FileNotFoundException("File: \""
					+ file.getAbsolutePath() + "\" can not be found");
		}

		// Fills width and height from the file header alone, and the size test below relies on
		// them.
		loadDimensions();

		final int maxW = 640;
		final int maxH = 480;

		// Example: a 2000x1500 picture exceeds the bounds, so the decoder computes a subsampled
		// size; a 600x400 picture never gets a scaled layer.
		if (width > maxW || height > maxH) {
			Subsampling data = DecoderChain.computeSubsampling(file, width,
					height, maxW, maxH);
			// Layer 1 is created only when the subsampled size differs from the full size; if the
			// decoder returns the full size unchanged, the image keeps a single layer.
			if (data.getWidth() != width || data.getHeight() != height) {
				// The image needs to be downscaled
				scaledLayer = new ScaledFlatImage(this, data.getWidth(),
						data.getHeight());
				scaledLayer.open();
			}

		}
	}

	@Override
	public void close() throws IOException {
		// The scaled layer is closed and dropped first, so hasScaledLayer reports false and
		// getLayerCount returns 1 until the next open.
		if (scaledLayer != null) {
			scaledLayer.close();
			scaledLayer = null;
		}

		if (image != null) {
			// Clearing the field makes the next open reread the dimensions, and makes a scaled
			// layer decode from the file instead of reusing this picture.
			image.flush();
			image = null;
		}

		super.close();
	}

	/**
	 * Loads the dimensions without decoding the image
	 * 
	 * @throws IOException
	 */
	protected void loadDimensions() throws IOException, MScopeException {
		// I/O errors are logged and rethrown; any other decoder exception is only logged, so open
		// continues with whatever width and height were set before.
		try {
			Dimension dim = DecoderChain.readDimensions(file);
			setDimensions(dim.width, dim.height);

		} catch (IOException e) {
			logger.error("Error opening " + getFormatName() + " file: " + file,
					e);
			throw e;
		} catch (Exception e) {
			logger.warn("Error when using " + getFormatName() + " driver: "
					+ e.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("Error when using " + getFormatName()
						+ " driver...", e);
			}
		}
	}

	/**
	 * Decodes the current file
	 */
	protected void loadDecodedImage() throws IOException, MScopeException {
		// Memory is checked against the header dimensions before decoding; afterwards the
		// dimensions are reset from the decoded picture so they match the pixel data.
		MemoryChecker.ensureMemory(getFormatName(), width, height);
		image = DecoderChain.decodeFile(file);
		setDimensions(image.getWidth(), image.getHeight());
	}

	@Override
	protected void populateLayers(PhysicalImageImpl physicalImage) {
		physicalImage.addLayer(new PhysicalLayerImpl(new ImageSize(width,
				height), new ImageSize(width, height), getBottomMagnification(), 1.0,
				getResolution(), true));

		if (hasScaledLayer()) {
			final int w2 = scaledLayer.getWidth();
			final int h2 = scaledLayer.getHeight();

			// d2 averages the horizontal and vertical shrink factors. Example: 2000x1500 scaled to
			// 640x480 gives 3.125 and 3.125, so d2 is 3.125, and layer 1 gets magnification
			// divided by 3.125, scale 0.32 and resolution multiplied by 3.125.
			final double d2 = (((double) width / w2) + ((double) height / h2))
					/ 2.0;

			physicalImage.addLayer(new PhysicalLayerImpl(new ImageSize(w2, h2),
					new ImageSize(w2, h2), this.getBottomMagnification() / d2, 1.0 / d2,
					this.getResolution() * d2, false));
		}
	}

	@Override
	public int getLayerCount(int level) {
		// The level is ignored; the count depends only on whether open built a scaled layer.
		return hasScaledLayer() ? 2 : 1;
	}

	@Override
	protected boolean isLayerEnabled(int level, int layer) {
		// Only the full-size layer is enabled; layer 1 stays reachable through resolveLayer and
		// getTile.
		return layer == 0;
	}

	private boolean hasScaledLayer() {
		return scaledLayer != null;
	}

	@Override
	public FullVirtualImage resolveLayer(LevelIndex layerIndex)
			throws IOException, LevelIndexException, MScopeException {

		// Layer 0 is this object and layer 1 exists only while a scaled layer is open; any other
		// number, including 1 without a scaled layer, raises LevelIndexException.
		if (layerIndex.getLayer() == 0) {
			return this;
		}

		if (layerIndex.getLayer() == 1 && hasScaledLayer()) {
			return scaledLayer;
		}

		throw new LevelIndexException("Invalid layer specified for "
				+ getFileName() + ", should be #0 or #1: " + layerIndex);
	}

	/**
	 * A single shared point, returned by getOffset of both this class and the scaled layer, stands
	 * for an unknown origin.
	 */
	private final static Point unknownOrigin = new Point(-1, -1);

	/**
	 * Flat image never tile
	 * 
	 * @return getWidth()
	 */
	@Override
	public int getTileColumns() throws MScopeException, IOException {
		return getWidth();
	}

	/**
	 * Flat image never tile
	 * 
	 * @return getHeight()
	 */
	@Override
	public int getTileRows() throws MScopeException, IOException {
		return getHeight();
	}

	@Override
	public float getScaleX() throws MScopeException, IOException {
		return 0f;
	}

	@Override
	public float getScaleY() throws MScopeException, IOException {
		return 0f;
	}

	/**
	 * Only the tile 0,0 exists for a flat image
	 */
	@Override
	public Tile getTile(TileIndex index) throws MScopeException,
			TileIndexException {
		// Any coordinate other than 0,0 is rejected before the layer is looked at.
		if (index.getX() != 0 || index.getY() != 0) {
			throw new TileIndexException("Tile index (" + index.getX() + ", "
					+ index.getY() + ") out of bounds");
		}
		// Layer id 1 goes to the scaled layer only when one exists; every other id, and 1 without
		// a scaled layer, returns the full-size picture.
		if (index.getLayerKey().getLayerId() == 1 && hasScaledLayer()) {
			return scaledLayer.getTile(index); // the layer of the index, as AbstractVirtualImage.getTile resolves it
		}
		return this;
	}

	@Override
	public byte[] getRawData() throws IOException, MScopeException {
		// An oversized file is only logged here; the array length still comes from getDataLength
		// cast to int.
		if (file.length() > Integer.MAX_VALUE) {
			logger.warn("Trying to read a file too big: "
					+ file.getAbsolutePath());
		}
		RandomAccessFile aFile = new RandomAccessFile(this.getFile(), "r");
		try {
			// readFully either fills the whole array or throws EOFException if the file is
			// shorter; the finally block closes the file on both paths.
			byte[] fileContent = new byte[(int) this.getDataLength()];
			aFile.readFully(fileContent);
			return fileContent;
		} finally {
			aFile.close();
		}

	}

	@Override
	public boolean isEncoded() {
		// Tiles carry the encoded file bytes rather than pixels, which is why getImage always
		// throws.
		return true;
	}

	@Override
	public BufferedImage getImage() throws IOException, MScopeException {
		throw new MScopeException("Only valid for uncompressed image ");
	}

	@Override
	public Point getOffset() {
		return unknownOrigin;
	}

	@Override
	public void setFile(File sourceFile) {
		this.file = sourceFile;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public long getDataLength() throws MScopeException {
		return FileInfoUtils.getFileSize(this.file);
	}

	@Override
	public Date getAcquisitionDate() {
		return FileInfoUtils.getAcquisitionDate(this.file);
	}

	@Override
	public long getFileSize() throws MScopeException, IOException {
		// return file size
		return getDataLength();
	}

	@Override
	public String getDescription() {
		return FileInfoUtils.getDescription(this.file);
	}

	@Override
	public String getFileName() throws MScopeException {
		return FileInfoUtils.getFileName(this.file);
	}

	@Override
	public String getFormatName() throws MScopeException {
		return VirtualImageUtils.ImageType.FLAT.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.FLAT.getManufacturer();
	}

	@Override
	public boolean isFlat() {
		return true;
	}

	/**
	 * Layer 1 of a FlatImage. It holds only its target size and a reference to the base image, and
	 * it builds its single tile anew on each request by decoding or downscaling the base picture
	 * and encoding the result as JPEG.
	 */
	private static class ScaledFlatImage extends AbstractLayerImage implements
			Tile {
		private final FlatImage base;
		private final int width2;
		private final int height2;

		ScaledFlatImage(FlatImage base, int width2, int height2) {
			this.base = base;
			this.width2 = width2;
			this.height2 = height2;
		}

		@Override
		public String getName(boolean detailed) throws MScopeException,
				IOException {
			return base.getName(detailed);
		}

		@Override
		public String getImageId() throws MScopeException {
			return VirtualImageUtils.ImageType.FLAT.getManufacturer();
		}

		public void writeTile(TileIndex tileIndex, OutputStream out)
				throws IOException, TileIndexException, MScopeException {
			final BufferedImage decodedImage;
			BufferedImage newImage;

			if (tileIndex.getX() != 0 || tileIndex.getY() != 0) {
				throw new TileIndexException("Invalid tile index, only 0,0 is valid");
			}

			try {
				// When the base picture is not decoded, the file is decoded directly at reduced
				// size within the same 640x480 bounds used by open, after memory is checked for
				// that reduced decode.
				if (base.image == null) {

					final int maxW = 640;
					final int maxH = 480;
					MemoryChecker.ensureMemory(base.getFormatName(),
							base.getWidth(), base.getHeight(), maxW, maxH);

					decodedImage = DecoderChain.decodeScaled(base.getFile(),
							base.getFormatName(), maxW, maxH);
					// 16bits grayscale images get their pixel range
					// remapped to 0-255

					if (decodedImage != null) {
						if (decodedImage.getType() == BufferedImage.TYPE_USHORT_GRAY) {
							newImage = toEightBit(decodedImage);
						} else {
							ColorModel colorModel = decodedImage.getColorModel();
							// Example: an 8-bit palette model has 3 components, so 8 differs from
							// 24 and the picture is redrawn into INT_RGB; a 3-byte BGR model gives
							// 24 against 24 and is kept as is.
							if (colorModel.getPixelSize() != colorModel
									.getNumComponents() * 8) {
								// Convert indexed and packed images to full
								// RGB
								BufferedImage imageBuffer = new BufferedImage(
										decodedImage.getWidth(),
										decodedImage.getHeight(),
										BufferedImage.TYPE_INT_RGB);
								Graphics2D g = imageBuffer.createGraphics();
								// Fill the whole image with white
								g.setColor(Color.WHITE);
								// Drawing over white makes transparent palette pixels come out
								// white.
								g.fillRect(0, 0, imageBuffer.getWidth(),
										imageBuffer.getHeight());
								// Now draw the original image
								g.drawImage(decodedImage, null, 0, 0);
								g.dispose();
								newImage = imageBuffer;
							}else{
								newImage = decodedImage;
							}
						}
						// Rescale when the decoded size differs from the
						// layer size
						if ((newImage.getWidth() != width2 || newImage
								.getHeight() != height2)) {
							newImage = ImageScaler.downscaleToFit(width2,
									height2, newImage);
						}

					} else {
						// Decoding failed
						logger.warn("Image could not be decoded: "
								+ base.getFileName());
						// A failed decode yields a blank picture of the layer size; a new
						// TYPE_INT_RGB image starts all black.
						newImage = new BufferedImage(width2, height2,
								BufferedImage.TYPE_INT_RGB);
					}

				} else {
					// Image is decoded, scale it
					newImage = ImageScaler.downscaleToFit(width2, height2, base.image);
				}

			} catch (Exception e) {
				// Every failure in decoding or scaling, checked or not, is rethrown as
				// MScopeException with the cause attached.
				throw new MScopeException(e);
			}

			// A size mismatch is only logged; the picture is still encoded at its actual size.
			if (newImage.getHeight() != this.getHeight()
					|| newImage.getWidth() != this.getWidth()) {
				logger.warn("Decoded image does not match previously estimated size "
						+ "(estimate: "
						+ this.getWidth()
						+ "x"
						+ this.getHeight()
						+ ", actual: "
						+ newImage.getWidth()
						+ "x"
						+ newImage.getHeight());
			}

			// Alpha is composited onto white before encoding. ImageIO.write returns false when no
			// JPEG writer accepts the image, and that case is turned into the exception below.
			if (ImageScaler.hasAlpha(newImage)) {
				logger.info("Image has an alpha channel, removing it");
				newImage = ImageScaler.flattenOnBackground(newImage, Color.WHITE);
			}

			if (!ImageIO.write(newImage, "JPEG", out))
				throw new MScopeException("415 - UNSUPPORTED MEDIA TYPE");

			// This method flushes and closes the caller's stream, so the stream cannot be written
			// to after a tile is written.
			out.flush();
			out.close();
		}

		@Override
		public Tile getTile(TileIndex index) throws TileIndexException {
			// Returns itself for 0,0; the tile bytes are produced only when getRawData or
			// writeTile runs.
			if (index.getX() != 0 || index.getY() != 0) {
				throw new TileIndexException("Invalid tile index, only 0,0 is valid");
			}
			return this;
		}

		@Override
		public byte[] getEncodedData() throws IOException, MScopeException {
			return getRawData();
		}

		/**
		 * For Scaled version, getRawData loads the entire image in RAM
		 */
		@Override
		public byte[] getRawData() throws IOException, MScopeException {
			// Each call decodes and encodes the whole scaled picture again into memory, and
			// nothing is cached. The fixed 0,0 index passes writeTile's coordinate check.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				this.writeTile(new TileIndex(TileLayerKey.defaultKey(),
						new TileCoordinate(0, 0)), out);
			} catch (TileIndexException e) {
				throw new MScopeException("Can't get Image", e);
			}
			return out.toByteArray();
		}

		@Override
		public boolean isEncoded() {
			return true;
		}

		@Override
		public BufferedImage getImage() throws IOException, MScopeException {
			throw new MScopeException("Only valid for uncompressed image ");
		}

		@Override
		public Point getOffset() {
			return unknownOrigin;
		}

		@Override
		public int getTileRows() {
			return getHeight();
		}

		@Override
		public int getTileColumns() {
			return getWidth();
		}

		@Override
		public int getWidth() {
			// Width and height are the fixed target size given at construction, not the size of
			// the last encoded picture.
			return this.width2;
		}

		@Override
		public int getHeight() {
			return this.height2;
		}

	}

	/**
	 * Converts a 16bits ushort grayscale image to TYPE_BYTE_GRAY, stretching
	 * its pixel value range to 0-255
	 */
	private static BufferedImage toEightBit(BufferedImage image) {
		// Reads the 16-bit samples straight from the raster's buffer, so the input must be
		// TYPE_USHORT_GRAY with one sample per pixel, laid out in the same order as the new byte
		// buffer.
		final short[] imgBuffer = ((DataBufferUShort) image.getRaster()
				.getDataBuffer()).getData();

		// Find the pixel value range for this image
		int minValue = 65535;
		int maxValue = 0;
		for (short pixelValue : imgBuffer) {
			// Masking with 0xffff reads each short as an unsigned value from 0 to 65535.
			int value = pixelValue & 0x0ffff;
			if (value < minValue)
				minValue = value;
			if (value > maxValue)
				maxValue = value;
		}

		// Example: min 1000 and max 3000 give range 2000, so a sample of 2000 maps to
		// (1000*255)/2000 = 127. A uniform picture gives range 0, raised to 1, so every pixel
		// becomes 0 and no division by zero occurs. An empty buffer leaves min above max and
		// likewise yields range 1.
		final int range = Math.max(1, maxValue - minValue);

		// Re-map to 0,255
		BufferedImage newImage = new BufferedImage(image.getWidth(),
				image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);

		final byte[] bytebuffer = ((DataBufferByte) newImage.getRaster()
				.getDataBuffer()).getData();

		for (int p = 0; p < imgBuffer.length; p++) {
			int rebasedValue = imgBuffer[p] & 0x0ffff;
			rebasedValue = rebasedValue - minValue;

			// rebasedValue is at most 65535, so the product stays below 16.8 million and fits an
			// int; the clamp keeps gray within one byte.
			int gray = Math.min(255, (rebasedValue * 255) / range);

			bytebuffer[p] = (byte) gray;
		}

		return newImage;
	}
}
