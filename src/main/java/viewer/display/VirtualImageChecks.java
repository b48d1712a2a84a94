package viewer.display;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils.ImageType;

/**
 * Tells which slides can have a light version: the formats that the light version generators handle
 * (Philips iSyntax, Aperio SVS, Zeiss MRXS, JPEG 2000).
 */
public final class VirtualImageChecks {

    private static final List<String> EXTENSIONS = Arrays.asList(".isyntax", ".svs", ".mrxs", ".jp2");

    private static final List<ImageType> FORMATS =
        Arrays.asList(ImageType.PHILIPS_ISYNTAX, ImageType.APERIO_SVS, ImageType.ZEISS, ImageType.JPEG2K);

    private VirtualImageChecks() {
    }

    /**
     * @return whether the file name has the extension of a format with light versions
     */
    public static boolean isEligibleName(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the opened image is of a format with light versions
     */
    public static boolean isEligible(VirtualImage image) throws MScopeException {
        if (image == null) {
            return false;
        }
        for (ImageType format : FORMATS) {
            if (image.hasAssociatedImage(format.getFormat())) {
                return true;
            }
        }
        return false;
    }
}
