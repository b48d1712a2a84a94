/*
 * Exposes a video file as a virtual image with no layers, where every tile is the whole file's
 * bytes. open only checks that the file can be read. The dimensions are a fixed 1x1 placeholder,
 * and the layer methods report no layers.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * MPEG Image reader, for video files
 */

public class MpegVideoImage extends AbstractVirtualImage implements
		ImageFileInfo {

	private static final Logger logger = Logger
			.getLogger(MpegVideoImage.class);

	private File file;

	public MpegVideoImage() throws MScopeException, IOException {
		// Just set a place holder, as the dimensions have no meanings.
		setDimensions(1, 1);
	}

	@Override
	public String getName(boolean detailed) throws MScopeException, IOException {
		return "MPEG Video";
	}

	@Override
	public void open() throws MScopeException, IOException {
		super.open();
		// This runs after the base open; canRead is false for a missing file too, so both cases
		// raise FileNotFoundException.
		checkReadable();
	}

	private void checkReadable() throws IOException {
		// Check that the file exists and is readable.
		if (!this.getFile().canRead()) {
			throw new FileNotFoundException("Can't open file: "
					+ this.getFile().getCanonicalPath());
		}
	}

	@Override
	public String getFormatName() throws MScopeException {
		return VirtualImageUtils.ImageType.MPEG.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.MPEG.getManufacturer();
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public long getDataLength() throws MScopeException {
		return FileInfoUtils.getFileSize(file);
	}

	@Override
	public Date getAcquisitionDate() {
		return FileInfoUtils.getAcquisitionDate(file);
	}

	@Override
	public long getFileSize() throws MScopeException, IOException {
		return getDataLength();
	}

	@Override
	public String getDescription() {
		return FileInfoUtils.getDescription(file);
	}

	@Override
	public String getFileName() throws MScopeException {
		return FileInfoUtils.getFileName(file);
	}

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	protected void populateLayers(PhysicalImageImpl physicalImage) {
		// MPEG doesn't have layers, so don't populate them
	}

	/**
	 * With no layers, resolveLayer returns null for any index, so callers get no layer to draw
	 * from.
	 */
	@Override
	public FullVirtualImage resolveLayer(LevelIndex layer)
			throws LevelIndexException, MScopeException, IOException {
		// The MPEG file does'nt reference layers
		return null;
	}

	@Override
	public int getLayerCount(int levelNum) {
		// Zero for every level, consistent with populateLayers adding nothing.
		return 0;
	}

	@Override
	public Tile getTile(TileIndex tileIndex)
			throws LevelIndexException, MScopeException, IOException,
			TileIndexException {
		// The tile index is ignored: every index yields a tile for the whole file, read again on
		// each getRawData call.
		return new Tile() {

			@Override
			public Point getOffset() {
				return new Point(-1, -1);
			}

			@Override
			public byte[] getRawData() throws IOException, MScopeException {

				File mpegFile = MpegVideoImage.this.getFile();
				if (null != mpegFile && mpegFile.exists()) {
					InputStream is = null;
					try {
						is = new FileInputStream(mpegFile);

						int offset = 0;
						// The array is sized from the file length at the moment of the call, cast
						// to int.
						byte[] bytes = new byte[(int) mpegFile.length()];

						// read may return fewer bytes than asked, so the loop continues until the
						// array is full; if the stream ends early, the rest of the array stays
						// zero.
						while (offset < bytes.length) {
							int read = is
									.read(bytes, offset, bytes.length - offset);
							if (read < 0)
								break;
							offset += read;
						}

						return bytes;
					} finally {
						try {
							// A close failure is only logged, so it cannot replace the bytes being
							// returned.
							if (null != is)
								is.close();
						} catch (Exception e) {
							logger.info(e);
						}
					}
				}
				// A null or missing file yields an empty array.
				return new byte[0];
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
			public byte[] getEncodedData() throws IOException, MScopeException {
				return getRawData();
			}

		};
	}

}
