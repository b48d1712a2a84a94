/*
 * Declares the read-only view of media metadata: names, URLs, attributes, layout, clipping,
 * orientation, sub-images and capability flags. It also holds two shared constants, an identity
 * location mapping and a placeholder instance.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.MediaType;

import java.net.URL;

public interface MediaInfo {

    /**
     * Both ends are ORIGIN; MediaInfoImpl and EmptyMediaInfo start from this value.
     */
    Pair<RelativeLocation, RelativeLocation> defaultTransform =
            new Pair<RelativeLocation, RelativeLocation>(RelativeLocation.ORIGIN,
                    RelativeLocation.ORIGIN);

    /**
     * One shared placeholder instance, returned wherever no real media info exists.
     */
    MediaInfo empty = new EmptyMediaInfo();

    String getName();

    DisplayRequest getSource();

    String getTransport();

    String getDescription();

    URL getSourceUrl();

    Iterable<NamedValue> getAttributes();

    ImageLayout getMetadata();

    Bounds getClipping();

    Bounds getBbClipping();

    Pair<RelativeLocation, RelativeLocation> getLocationMapping();

    MediaSource getRotation();

    Iterable<SubImageType> getSubImages();

    URL getDataUrl();

    NamedValue findAttribute(String name);

    boolean hasAttributes();

    String getNotes();

    String getCaption();

    MediaType getMediaType();

    boolean isNativeExport();

    boolean isImageExtraction();

    boolean isModified();


}
