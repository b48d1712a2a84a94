package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.IOException;

/**
 * Flat image encoded with PNG format
 */
public class PngImage extends FlatImage {

	@Override
	public String getFormatName() {
		return VirtualImageUtils.ImageType.PNG.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.PNG.getManufacturer();
	}

	/**
	 * Returns the raw data since the image is already png compressed
	 */
	@Override
	public byte[] getEncodedData() throws IOException, MScopeException {
		// The file bytes are returned unchanged, so the full-resolution PNG is never decoded and
		// re-encoded.
		return this.getRawData();
	}
}
