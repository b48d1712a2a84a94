/*
 * Adds setters for every MediaInfo property, so loaders such as MediaInfoLoader can fill one
 * object that readers then use through the read-only interface.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.MediaType;

import java.net.URL;

/** Extends the MediaInfo type with setters. */
public interface MutableMediaInfo extends MediaInfo {

    void setName(String name);

    void setTransport(String transport);

    void setDescription(String description);

    /**
     * Adds to existing attributes rather than replacing them.
     */
    void addAttributes(Iterable<NamedValue> attributes);

    void setMetadata(ExtendedSlideLevel layout);

    void setClipping(Bounds bounds);

    void setBbClipping(Bounds bounds);

    void setLocationMapping(Pair<RelativeLocation, RelativeLocation> mapping);

    void setRotation(MediaSource source);

    void addSubImage(SubImageType subType);

    void setDataUrl(URL url);

    void setNotes(String notes);

    void setCaption(String caption);

    void setMediaType(MediaType type);

    void setNativeExport(boolean nativeExport);

    void setImageExtraction(boolean imageExtraction);

    /**
     * Provides no way to clear the flag.
     */
    void markModified();

}
