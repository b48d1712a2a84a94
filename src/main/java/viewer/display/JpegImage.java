package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.IOException;

/**
 * Flat image encoded with JPEG format
 */
public class JpegImage extends FlatImage {

	@Override
	public String getFormatName() {
		return VirtualImageUtils.ImageType.JPEG.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.JPEG.getManufacturer();
	}

	/**
	 * Returns the raw data since the image is already jpeg compressed
	 */
	@Override
	public byte[] getEncodedData() throws IOException, MScopeException {
		// since the image is already jpg compressed, it's better to send as is
		return this.getRawData();
	}
}
