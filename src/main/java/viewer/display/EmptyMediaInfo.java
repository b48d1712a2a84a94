/*
 * Provides a placeholder MediaInfo that answers every query with an empty value: empty strings,
 * empty lists, the EMPTY or NONE constants, false flags, and null for both URLs and attribute
 * lookup.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.imaging.slides.MediaType;

import java.net.URL;
import java.util.Collections;

/** Implements the degenerate Null Object form of MediaInfo. */
class EmptyMediaInfo implements MediaInfo {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public DisplayRequest getSource() {
        // Returns the shared empty request, so callers get a usable object rather than null.
        return DisplayRequest.EMPTY;
    }

    @Override
    public String getTransport() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public URL getSourceUrl() {
        // Null here, unlike the string getters, so callers must handle a missing URL.
        return null;
    }

    @Override
    public Iterable<NamedValue> getAttributes() {
        return Collections.emptyList();
    }

    @Override
    public ImageLayout getMetadata() {
        // Builds a new empty layout on each call rather than returning null, which is what
        // MediaInfoImpl returns until its metadata is set.
        return VirtualSlideFactory.createEmpty();
    }

    @Override
    public Bounds getClipping() {
        return Bounds.EMPTY;
    }

    @Override
    public Bounds getBbClipping() {
        return Bounds.EMPTY;
    }

    @Override
    public Pair<RelativeLocation, RelativeLocation> getLocationMapping() {
        return MediaInfo.defaultTransform;
    }

    @Override
    public MediaSource getRotation() {
        return MediaSource.NONE;
    }

    @Override
    public Iterable<SubImageType> getSubImages() {
        return Collections.emptyList();
    }

    @Override
    public URL getDataUrl() {
        return null;
    }

    @Override
    public NamedValue findAttribute(String name) {
        // Null is consistent with hasAttributes returning false.
        return null;
    }

    @Override
    public boolean hasAttributes() {
        return false;
    }

    @Override
    public String getNotes() {
        return "";
    }

    @Override
    public String getCaption() {
        return "";
    }

    @Override
    public MediaType getMediaType() {
        // OTHER is the same default that MediaInfoImpl starts with.
        return MediaType.OTHER;
    }

    @Override
    public boolean isNativeExport() {
        return false;
    }

    @Override
    public boolean isImageExtraction() {
        return false;
    }

    @Override
    public boolean isModified() {
        return false;
    }

}
