package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.IOException;

/**
 * Flat image encoded with GIF format
 */
public class GifImage extends FlatImage {

	@Override
	public String getFormatName() {
		return VirtualImageUtils.ImageType.GIF.getFormat();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.GIF.getManufacturer();
	}

	/**
	 * Returns the raw data since the image is already gif compressed
	 */
	@Override
	public byte[] getEncodedData() throws IOException, MScopeException {
		// The file bytes are sent unchanged, so the full-resolution layer is never decoded and
		// re-encoded.
		return getRawData();
	}

}
