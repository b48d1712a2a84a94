/*
 * Fills a MutableMediaInfo from a MetadataReader in a fixed order. Protocol properties come first:
 * a redirect sets the data URL and stops there, otherwise transport and data URL are applied.
 * Media properties follow, including clipping, rotation, sub-images, layout, notes, media type,
 * caption, description and capabilities. Orientation comes last, then static attributes and the
 * display name. Parse failures in clipping and media type are logged and skipped. Other failures,
 * such as bad URLs, rotation values or capability names, propagate out of load.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.imaging.slides.MediaType;
import com.quatetix.mscope.imaging.slides.SlideCapability;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;

/** Performs specific actions to load MediaInfo from a MetadataReader. */
class MediaInfoLoader {

    private static final Logger log = Logger.getLogger(MediaInfoLoader.class);

    /**
     * applyParameters runs even when a redirect was found, so the target is fully populated before
     * the caller acts on the returned result.
     */
    static RedirectResult load(MetadataReader reader, DataProvider dataConnection,
        MutableMediaInfo target) throws Exception {
        RedirectResult redirect = loadRedirect(reader, target);

        applyParameters(reader, dataConnection, target);

        target.addAttributes(reader.getStaticAttributes());
        // The name changes only if this attribute exists with a non-empty value; otherwise the
        // previous name stays, which in MediaInfoImpl is null.
        NamedValue name = target.findAttribute("mScope Filename");
        if (name != null && !TextUtils.isEmpty(name.getValue())) {
            target.setName(name.getValue());
        }

        return redirect;
    }

    /**
     * Path -- check for a redirect request, and apply any protocol/transport parameters.
     */
    private static RedirectResult loadRedirect(MetadataReader reader,
        MutableMediaInfo target) throws Exception {
        Map<String, String> properties = reader.getProtocolProperties();

        // A redirect takes priority and returns at once, skipping transport and dataurl; a
        // malformed URL throws MalformedURLException.
        String redirect = properties.get("redirect");
        if (!TextUtils.isEmpty(redirect)) {
            URL url = new URL(redirect);
            target.setDataUrl(url);
            return new RedirectResult(url);
        }

        String transport = properties.get("transport");
        if (!TextUtils.isEmpty(transport)) {
            target.setTransport(transport);
        }

        String dataUrl = properties.get("dataurl");
        if (!TextUtils.isEmpty(dataUrl)) {
            target.setDataUrl(new URL(dataUrl));
        }

        return new RedirectResult();
    }

    /**
     * Set general parameters that apply to miscellaneous functions.
     */
    private static void applyParameters(MetadataReader reader,
        DataProvider dataConnection, MutableMediaInfo target) throws Exception {
        Map<String, String> properties = reader.getMediaProperties();

        // The literal is passed first, so a missing property simply does not match.
        if (TextUtils.areEqual("modified", properties.get("imageFidelity"))) {
            target.markModified();
        }

        String clipping = properties.get("clipping");
        if (!TextUtils.isEmpty(clipping)) {
            target.setClipping(parseClipping(clipping));
        }
        String bbClipping = properties.get("bbClipping");
        if (!TextUtils.isEmpty(bbClipping)) {
            target.setBbClipping(parseClipping(bbClipping));
        }

        String rotation = properties.get("rotation");
        if (!TextUtils.isEmpty(rotation)) {
            // A non-numeric value throws NumberFormatException, which is not caught here.
            target.setRotation(MediaSource.fromAngle(Double.valueOf(rotation)));
        }

        String subImages = properties.get("subImages");
        if (!TextUtils.isEmpty(subImages)) {
            // Each ';'-separated token becomes one sub-image, appended after any that already
            // exist.
            String[] tokens = subImages.split(";");
            for (String token : tokens) {
                target.addSubImage(SubImageType.parse(token));
            }
        }

        SlideInfo physicalSlide = reader.getPhysicalSlide();
        if (physicalSlide != null) {
            long imageByteCount = 0L;
            double imageDirectoryOffset = 0.0d;

            // Depends on loadRedirect having set the transport earlier; for "jpip" in any case,
            // zero byte count and offset are passed instead of querying the data connection.
            if (!"jpip".equalsIgnoreCase(target.getTransport())) {
                imageByteCount = dataConnection.getImageByteCount();
                imageDirectoryOffset = dataConnection.getImageDirectoryOffset();
            }

            // Built with the clipping parsed above; applyOrientation may replace the clipping
            // afterwards without rebuilding this layout.
            target.setMetadata(VirtualSlideFactory.create(physicalSlide,
                target.getClipping(), imageByteCount, imageDirectoryOffset));
        }

        String notes = reader.getSlideDescription();
        // With a redirect present, new notes are appended: existing "A" and new "B" give "A\nB";
        // without one they overwrite.
        String redirect = reader.getProtocolProperties().get("redirect");
        if (TextUtils.isEmpty(redirect)) {
            target.setNotes(notes);
        } else {
            target.setNotes(
                TextUtils.isEmpty(target.getNotes()) ? notes : target.getNotes() + "\n" + notes);
        }

        try {
            // A missing property makes valueOf throw NullPointerException, and an unknown name
            // throws IllegalArgumentException; both are logged and the previous media type stays.
            target.setMediaType(MediaType.valueOf(properties.get("mediaType")));
        } catch (Exception e) {
            log.warn("Could not read/set media type.", e);
        }

        target.setCaption(reader.getManufacturer());
        target.setDescription(reader.getFormat());

        applySlideCapabilities(properties, target);

        // Runs last because it reads the rotation, metadata and bbClipping set above.
        applyOrientation(target);
    }

    private static void applySlideCapabilities(Map<String, String> properties, MutableMediaInfo target) {
        String capString = properties.get("slideCapabilities");
        if (!TextUtils.isEmpty(capString)) {
            // Comma-separated names: an unknown name makes valueOf throw IllegalArgumentException,
            // which propagates, while known names other than the two cases are ignored.
            for (String value : capString.split(",")) {
                SlideCapability sc = SlideCapability.valueOf(value);
                switch (sc) {
                    case NATIVE_EXPORT_CAPABILITY:
                        target.setNativeExport(true);
                        break;
                    case IMAGE_EXTRACTION_CAPABILITY:
                        target.setImageExtraction(true);
                        break;
                }
            }
        }
    }

    private static Bounds parseClipping(String clippingString) {
        if (!TextUtils.isEmpty(clippingString)) {
            // Needs exactly four numbers: "0.1;0.2;0.5;0.5" gives Bounds(0.1, 0.2, 0.5, 0.5); a
            // wrong count or a bad number logs a warning and yields EMPTY.
            String[] tokens = clippingString.split(";");
            if (tokens.length == 4) {
                try {
                    double x = Double.parseDouble(tokens[0]);
                    double y = Double.parseDouble(tokens[1]);
                    double w = Double.parseDouble(tokens[2]);
                    double h = Double.parseDouble(tokens[3]);
                    return new Bounds(x, y, w, h);
                } catch (NumberFormatException e) {
                    log.warn("Could not parse clipping ROI string " + clippingString);
                }
            } else {
                log.warn("Could not parse clipping ROI string " + clippingString);
            }
        }

        return Bounds.EMPTY;
    }

    private static void applyOrientation(MutableMediaInfo target) {
        MediaSource orientation = target.getRotation();
        // With no rotation, or with no layout, the clipping parsed from the properties is kept.
        if (orientation == MediaSource.NONE) {
            return;
        }

        ImageLayout layout = target.getMetadata();
        if (layout == null) {
            return;
        }
        // Replaces any parsed "clipping" with one derived from bbClipping, the slide size and the
        // layout size under the rotation.
        target.setClipping(MediaMath.relativeBounds(target.getBbClipping(),
            layout.getSlide().getSlideSize(), layout.getSlideSize(), orientation));
    }

    /**
     * A null url means no redirect; the private constructors let only the loader create results.
     */
    public static class RedirectResult {
        private final URL url;

        private RedirectResult(URL url) {
            this.url = url;
        }

        private RedirectResult() {
            this.url = null;
        }

        public boolean isRedirect() {
            return url != null;
        }

        public URL getUrl() {
            return url;
        }
    }

}
