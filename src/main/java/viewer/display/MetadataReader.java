package viewer.display;

import java.io.IOException;
import java.util.Map;

import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

/**
 * Reads the metadata of a media item (from the image server or a file): the protocol and media properties, the
 * static attributes, the physical slide and the descriptive texts (see {@link MediaInfoLoader}).
 */
public interface MetadataReader {

    /**
     * @return the protocol properties: {@code redirect}, {@code transport}, {@code dataurl}
     */
    Map<String, String> getProtocolProperties() throws IOException;

    /**
     * @return the media properties: {@code imageFidelity}, {@code clipping}, {@code rotation}, {@code mediaType} ...
     */
    Map<String, String> getMediaProperties() throws IOException;

    /**
     * @return the attributes of the media that do not change
     */
    Iterable<NamedValue> getStaticAttributes() throws IOException;

    /**
     * @return the physical layout of the slide, null for media without one
     */
    SlideInfo getPhysicalSlide() throws IOException;

    /**
     * @return the notes of the slide
     */
    String getSlideDescription() throws IOException;

    String getManufacturer() throws IOException;

    /**
     * @return the name of the file format
     */
    String getFormat() throws IOException;
}
