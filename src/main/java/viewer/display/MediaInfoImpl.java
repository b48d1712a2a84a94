/*
 * Holds media metadata in plain fields, filled by setters and read back by getters. Several fields
 * start at defaults. The data URL is seeded from the source request, and both URL getters fall
 * back to the source URL while their own field is null. Attribute and sub-image lists only grow
 * through add calls and are handed out as read-only views. destroy clears both lists and destroys
 * the metadata layout if one was set.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.MediaType;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MediaInfoImpl implements MutableMediaInfo, Destroyable {

    /**
     * The only field fixed at construction; the URL getters fall back to its URL.
     */
    private final DisplayRequest source;

    private ExtendedSlideLevel metadata;

    private String name;

    private String transport;
    private String description;
    private URL sourceUrl;
    /**
     * Lists are appended to and never replaced, so repeated addAttributes calls accumulate, and
     * duplicates are kept.
     */
    private final List<NamedValue> attributes = new LinkedList<NamedValue>();
    private final List<SubImageType> subImages = new LinkedList<SubImageType>();

    /**
     * Defaults match EmptyMediaInfo until a loader overrides them.
     */
    private Bounds clipping = Bounds.EMPTY;
    private Bounds bbClipping = Bounds.EMPTY;
    private Pair<RelativeLocation, RelativeLocation> locationMapping = MediaInfo.defaultTransform;
    private MediaSource rotation = MediaSource.NONE;

    private MediaType mediaType = MediaType.OTHER;
    private URL dataUrl;
    private String notes;
    private String caption;
    private boolean nativeExport;
    private boolean imageExtraction;
    private boolean modified = false;

    public MediaInfoImpl(DisplayRequest source) {
        this.source = source;
        // Seeded from the source, so getDataUrl returns the source URL until setDataUrl is called.
        this.dataUrl = source.getUrl();
    }

    /**
     * The metadata reference is kept after its destroy call, so getMetadata still returns the
     * destroyed layout.
     */
    public void destroy() {
        subImages.clear();
        attributes.clear();
        if (metadata != null) {
            metadata.destroy();
        }
    }

    public DisplayRequest getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String format) {
        this.description = format;
    }

    public URL getSourceUrl() {
        return sourceUrl != null ? sourceUrl : source.getUrl();
    }

    public Iterable<NamedValue> getAttributes() {
        // A read-only view over the live list, so later additions show through it.
        return Collections.unmodifiableList(attributes);
    }

    public void addAttributes(Iterable<NamedValue> source) {
        // Appends, so findAttribute returns the earliest entry when a name repeats.
        this.attributes.addAll(CollectionUtils.toList(source));
    }

    public void setMetadata(ExtendedSlideLevel metadata) {
        this.metadata = metadata;
    }

    /**
     * Null until setMetadata is called; the loader sets it only when a physical slide exists.
     */
    public ImageLayout getMetadata() {
        return this.metadata;
    }

    public Bounds getClipping() {
        return clipping;
    }

    public void setClipping(Bounds clipping) {
        this.clipping = clipping;
    }

    public Bounds getBbClipping() {
        return bbClipping;
    }

    public void setBbClipping(Bounds bbClipping) {
        this.bbClipping = bbClipping;
    }

    public Pair<RelativeLocation, RelativeLocation> getLocationMapping() {
        return locationMapping;
    }

    public void setLocationMapping(Pair<RelativeLocation, RelativeLocation> locationMapping) {
        this.locationMapping = locationMapping;
    }

    public MediaSource getRotation() {
        return rotation;
    }

    public void setRotation(MediaSource rotation) {
        this.rotation = rotation;
    }

    public Iterable<SubImageType> getSubImages() {
        List<SubImageType> empty = Collections.emptyList();
        // Read-only view; callers cannot add through it and must use addSubImage.
        return subImages != null ? Collections.unmodifiableCollection(subImages) : empty;
    }

    public void addSubImage(SubImageType subType) {
        this.subImages.add(subType);
    }

    public URL getDataUrl() {
        return dataUrl != null ? dataUrl : source.getUrl();
    }

    /**
     * Setting null restores the fallback to the source URL.
     */
    public void setDataUrl(URL dataUrl) {
        this.dataUrl = dataUrl;
    }

    public NamedValue findAttribute(String name) {
        for (NamedValue fact : attributes) {
            // Matching ignores case, so "mscope filename" finds "mScope Filename"; the first match
            // wins.
            if (fact.getName().equalsIgnoreCase(name)) {
                return fact;
            }
        }

        return null;
    }

    public boolean hasAttributes() {
        // True as soon as any attribute has been added, duplicates included.
        return this.attributes.iterator().hasNext();
    }

    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public String getCaption() {
        return this.caption;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public MediaType getMediaType() {
        return this.mediaType;
    }

    @Override
    public void setMediaType(MediaType type) {
        this.mediaType = type;
    }

    @Override
    public boolean isNativeExport() {
        return nativeExport;
    }

    @Override
    public void setNativeExport(boolean nativeExport) {
        this.nativeExport = nativeExport;
    }

    @Override
    public boolean isImageExtraction() {
        return imageExtraction;
    }

    @Override
    public void setImageExtraction(boolean imageExtraction) {
        this.imageExtraction = imageExtraction;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void markModified() {
        // One-way: no method clears the flag once set.
        this.modified = true;
    }
}
