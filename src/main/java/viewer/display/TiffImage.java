/*
 * Supplies the TIFF format name and a detector that claims a TIFF file only when it has one
 * directory and no tile fields, creating an opened TiffImage for it. Dimension reading, the scaled
 * layer and tile serving all come from FlatImage.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffMultiplexer;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.sun.media.jai.codec.SeekableStream;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Flat image encoded with TIFF format
 */
public class TiffImage extends FlatImage implements TiffMultiplexer.TiffSource {

	@Override
	public String getFormatName() {
		return VirtualImageUtils.ImageType.TIFF.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.TIFF.getManufacturer();
	}
	
	/**
	 * Returns the raw data since the tiff image is already compressed
	 */
	@Override
	public byte[] getEncodedData() throws IOException, MScopeException {
		return this.getRawData();
	}


	final static public TiffMultiplexer.TiffFormat detector = new TiffMultiplexer.TiffFormat() {
		@Override
		public boolean accepts(Iterable<TIFFDirectory2GB> directories) {
			// directories must hold at least one entry, because next is called without a check; a
			// second directory makes the detector reject the file.
			Iterator<TIFFDirectory2GB> it = directories.iterator();
			// this kind of image just have one directory
			final TIFFDirectory2GB firstDir = it.next();
			if (firstDir == null || it.hasNext()) {
				return false;
			}

			// no tile support (322: TileWidth, 324: TileOffsets)
			return firstDir.getField(322) == null
					&& firstDir.getField(324) == null;
		}

		@Override
		public TiffMultiplexer.TiffSource create(Iterable<TIFFDirectory2GB> directories,
				File file, SeekableStream stream) throws
				IOException, MScopeException {

			// The stream passed in is closed quietly at once; the new image reads the picture from
			// the file alone.
			IoUtils.closeQuietly((Closeable) stream);

			final TiffMultiplexer.TiffSource image = new TiffImage();

			image.setFile(file);
			// open reads the dimensions and may build the scaled layer, so a missing file fails
			// here, at detection time.
			image.open();
			return image;
		}
	};
}
