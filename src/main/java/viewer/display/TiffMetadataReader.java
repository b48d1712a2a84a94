/*
 * Reads magnification and scan resolution out of a metadata text that contains the literal "<iScan
 * ". canParse() looks for that literal, and parseInto() pulls the first Magnification and ScanRes
 * attribute values with regular expressions into the sink. A missing value is logged and leaves
 * the sink's previous setting unchanged.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

class TiffMetadataReader implements ImageFormatHandler {

    private static final Logger logger = Logger.getLogger(TiffMetadataReader.class);

    private static final Pattern iScanPattern = Pattern.compile("<iScan ");

    /**
     * Accepts only digits, so a value like "40" matches and "40.5" does not.
     */
    private static final Pattern magnificationPattern = Pattern.compile("Magnification=\"(\\d+)\"");

    /**
     * Digits and dots in any order are captured, e.g. ScanRes="0.25" yields 0.25; a capture such
     * as "1.2.3" makes Double.valueOf throw NumberFormatException.
     */
    private static final Pattern scanResPattern = Pattern.compile("ScanRes=\"([\\d\\.]+)\"");


    @Override
    public void parseInto(String text, ImageMetadataSink image) {
        Matcher magnificationMatcher = magnificationPattern.matcher(text);
        // Only the first occurrence counts; a digit run too long for an int makes Integer.valueOf
        // throw NumberFormatException.
        if (magnificationMatcher.find()) {
            image.setMagnification(Integer.valueOf(magnificationMatcher.group(1)));
        } else {
            logger.info("Could not determine magnification for image " + image.getName());
        }

        Matcher scanResMatcher = scanResPattern.matcher(text);
        if (scanResMatcher.find()) {
            image.setResolution(Double.valueOf(scanResMatcher.group(1)));
        } else {
            logger.info("Could not determine resolution for image " + image.getName());
        }
    }

    @Override
    public boolean canParse(String metadata) {
        // Plain substring search, so the tag may appear anywhere in the text.
        return iScanPattern.matcher(metadata).find();
    }


    @Override
    public String getTypeName() {
        return VirtualImageUtils.ImageType.BIOIMAGENE_TIFF.getManufacturer();
    }

}
