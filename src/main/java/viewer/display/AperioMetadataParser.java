/*
 * Recognises an image description by a fixed header tag and copies values from it into an
 * ImageMetadataSink. canParse decides whether this handler applies; parseInto then runs
 * independent regex searches for the magnification, the MPP resolution and a fixed list of named
 * key=value fields. A missing magnification or resolution is only logged, and a missing named
 * field is skipped, so a partial description still fills what it can.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/** Parses metadata that Aperio scanners embed in the image description. */
public class AperioMetadataParser implements ImageFormatHandler {
	private static final Logger LOGGER = Logger.getLogger(AperioMetadataParser.class);

	private static final Pattern APERIO_HEADER_PATTERN = Pattern.compile("<description>Aperio Image Library");
	private static final Pattern MAGNIFICATION_PATTERN = Pattern.compile("AppMag\\s*=\\s*(\\d+)");
	private static final Pattern MPP_PATTERN = Pattern.compile("MPP\\s*=\\s*([\\d\\.]+)");

	private static final List<String> FIELD_NAMES = Arrays.asList("ScanScope ID", "ImageID", "Date", "Time", "Filename",
			"DSR ID", "ICC Profile", "Focus Offset", "LineCameraSkew", "LineAreaXOffset", "LineAreaYOffset");
	private static final List<Pattern> FIELD_PATTERNS = new ArrayList<Pattern>(FIELD_NAMES.size());
	static {
		for (String fieldName : FIELD_NAMES) {
			// The field name must follow a '|' or '>', and the lazy value group stops at the next
			// '|' or '</' with spaces trimmed, so '|ImageID = 123 |' adds ImageID with the value
			// 123.
			FIELD_PATTERNS.add(Pattern.compile("(?:\\||>)\\s*(" + fieldName + ")\\s*=\\s*(.*?)\\s*(?:\\||</)"));
		}
	}

	@Override
	public boolean canParse(String imageDescr) {
		return APERIO_HEADER_PATTERN.matcher(imageDescr).find();
	}

	@Override
	public String getTypeName() {
		return VirtualImageUtils.ImageType.APERIO_ACI.getManufacturer();
	}

	@Override
	public void parseInto(String imageDescr, ImageMetadataSink dest) {
		final Matcher magnMatcher = MAGNIFICATION_PATTERN.matcher(imageDescr);
		if (magnMatcher.find()) {
			// Only digits are captured, then parsed as a float and rounded, so 'AppMag = 20' sets
			// 20.
			dest.setMagnification(Math.round(Float.valueOf(magnMatcher.group(1))));
		} else {
			LOGGER.info("Could not determine magnification for image " + dest.getName());
		}
		final Matcher mppMatcher = MPP_PATTERN.matcher(imageDescr);
		if (mppMatcher.find()) {
			dest.setResolution(Double.valueOf(mppMatcher.group(1)));
		} else {
			LOGGER.info("Could not determine resolution for image " + dest.getName());
		}
		for (Pattern pattern : FIELD_PATTERNS) {
			final Matcher matcher = pattern.matcher(imageDescr);
			if (matcher.find()) {
				dest.addMetadata(matcher.group(1), matcher.group(2));
			}
		}
	}
}
