package com.quatetix.mscope.emapiclient.provider;

import viewer.display.JsonReader;
import viewer.display.MetadataReader;
import viewer.display.PhysicalSlide;

import com.quatetix.mscope.common.media.JsonBeanMapper;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata of a media as the media server sends it, a JSON object:
 * <pre>
 * {"protocol": {"transport": "jdgs", "dataurl": "...", "redirect": "..."},
 *  "media": {"mediaType": "SLIDE", "rotation": "90", "clipping": "x;y;w;h", "subImages": "LABEL;MACRO", ...},
 *  "attributes": {"mScope Filename": "a.svs", ...},
 *  "description": "notes", "manufacturer": "Aperio", "format": "SVS",
 *  "physicalSlide": {"class": "com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto", ...}}
 * </pre>
 * Every member may be left out. The physical slide is a {@link PhysicalSlideDto} in the JSON form of
 * {@link JsonBeanMapper} (its images and their layers carry their class markers too).
 */
class RemoteMetadataReader implements MetadataReader {

    private final Map<String, String> protocolProperties;
    private final Map<String, String> mediaProperties;
    private final List<NamedValue> attributes;
    private final String description;
    private final String manufacturer;
    private final String format;
    private final PhysicalSlide physicalSlide;

    /**
     * @throws IOException when the text is not a metadata document
     */
    RemoteMetadataReader(String json) throws IOException {
        Map<?, ?> document = asMap(parse(json), "metadata");
        protocolProperties = toStrings(asMap(document.get("protocol"), "protocol"));
        mediaProperties = toStrings(asMap(document.get("media"), "media"));
        Map<String, String> attributeValues = toStrings(asMap(document.get("attributes"), "attributes"));
        attributes = new ArrayList<NamedValue>(attributeValues.size());
        for (Map.Entry<String, String> attribute : attributeValues.entrySet()) {
            attributes.add(new ImmutableNameValuePair(attribute.getKey(), attribute.getValue()));
        }
        description = toString(document.get("description"));
        manufacturer = toString(document.get("manufacturer"));
        format = toString(document.get("format"));
        physicalSlide = toPhysicalSlide(document.get("physicalSlide"));
    }

    private static Object parse(String json) throws IOException {
        try {
            return new JsonReader().read(json);
        } catch (IllegalArgumentException e) {
            throw new IOException("The metadata is not JSON: " + e.getMessage(), e);
        }
    }

    private static Map<?, ?> asMap(Object value, String name) throws IOException {
        if (value == null) {
            return Collections.emptyMap();
        }
        if (!(value instanceof Map)) {
            throw new IOException("The " + name + " of the metadata is not a JSON object");
        }
        return (Map<?, ?>) value;
    }

    private static Map<String, String> toStrings(Map<?, ?> values) {
        Map<String, String> strings = new LinkedHashMap<String, String>();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            strings.put(String.valueOf(entry.getKey()), toString(entry.getValue()));
        }
        return strings;
    }

    private static String toString(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    private static PhysicalSlide toPhysicalSlide(Object value) throws IOException {
        if (value == null) {
            return null;
        }
        Object dto;
        try {
            dto = JsonBeanMapper.mapToObject(asMap(value, "physical slide"));
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown class in the physical slide of the metadata: " + e.getMessage(), e);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot read the physical slide of the metadata", e);
        }
        if (!(dto instanceof PhysicalSlideDto)) {
            throw new IOException("The physical slide of the metadata is not a " + PhysicalSlideDto.class.getName());
        }
        return new PhysicalSlide((PhysicalSlideDto) dto);
    }

    @Override
    public Map<String, String> getProtocolProperties() {
        return protocolProperties;
    }

    @Override
    public Map<String, String> getMediaProperties() {
        return mediaProperties;
    }

    @Override
    public Iterable<NamedValue> getStaticAttributes() {
        return attributes;
    }

    @Override
    public PhysicalSlide getPhysicalSlide() {
        return physicalSlide;
    }

    @Override
    public String getSlideDescription() {
        return description;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public String getFormat() {
        return format;
    }
}
