/*
 * Reports the BMP format name and image ID from the BMP entry of ImageType, and hands out its raw
 * bytes as the encoded data.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.IOException;

/**
 * {@link FlatImage} for BMP images.
 */
public class BmpImage extends FlatImage {

    @Override
    public String getFormatName() {
        return VirtualImageUtils.ImageType.BMP.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.BMP.getManufacturer();
    }

	@Override
	public byte[] getEncodedData() throws IOException, MScopeException {
		// No re-encoding happens, so both accessors yield the same bytes.
		return getRawData();
	}
}
