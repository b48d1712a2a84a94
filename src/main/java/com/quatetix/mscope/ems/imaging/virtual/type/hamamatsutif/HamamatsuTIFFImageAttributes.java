/*
 * Builds an ordered list of display-name and value pairs describing a Hamamatsu TIFF image from
 * its directory. The constructor fills a fixed table of tag descriptors, then reads each tag that
 * is present. ASCII tags become joined text, long tags become numbers or HH:mm:ss durations, and
 * one ASCII tag goes through a key = value parser that keeps only the entries named in
 * MetadataFields. An image size in millimetres, derived from the resolution and pixel dimensions,
 * is appended last. The attributes list is the only output; calling readAttributes again appends
 * the same entries a second time.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.sun.media.jai.codec.TIFFField;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.log4j.Logger;

/**
 * Reads image attributes from the TIFF tags and metadata of Hamamatsu files.
 *
 */
public class HamamatsuTIFFImageAttributes {
    
    private static final Logger LOGGER = Logger.getLogger(HamamatsuTIFFImageAttributes.class);
    /**
     * \R matches any line-break sequence, so the metadata text splits correctly with \n, \r\n or
     * \r endings.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\R");
    
    /**
     * Assigned once in the constructor, before any tag is read.
     */
    TIFFDirectory2GB directory;
    private final List<HamamatsuTIFFTag> tags = new ArrayList<>();
    private final List<NamedValue> attributes = new ArrayList<>();
    
    /**
     * Maps keys found in the metadata text block to display names; only these keys become
     * attributes.
     */
    private enum MetadataFields {
        CALIBRATION_VERSION("calibration.version", "Calibration Version"),
        OBJECTIVE_LENS_MAG("Objective.Lens.Magnificant", "Objective Lens Mag"),
        MACRO_SN("Macro.S/N", "Macro Serial number");

        private final String tag;
        private final String name;

        private MetadataFields(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }

        /**
         * Keys are compared exactly and case-sensitively; an unknown key is returned unchanged.
         */
        public static String getDisplayName(String tagName) {
            for (MetadataFields field : values()) {
                if (field.tag.equals(tagName)) {
                    return field.name;
                }
            }
            return tagName;
        }

        public static boolean isKnownTag(String tagName) {
            for (MetadataFields field : values()) {
                if (field.tag.equals(tagName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * To create an instance of this object you need a TiffDirectory. This will create and add a list of image
     * attributes into an internal list. To access this list, call {@link #getAttributes() Attribute List}.
    */
    public HamamatsuTIFFImageAttributes(TIFFDirectory2GB directory) {
        // The directory must be assigned before addTags and readAttributes, which read from it.
        this.directory = directory;
        addTags();
        readAttributes();
    }

    private void addTags() {
        // Tags 272 and 305 are the standard TIFF Model and Software tags; the remaining tags take
        // their labels from HamamatsuTagTable.
        tags.add(new HamamatsuTIFFTag(272, HamamatsuTIFFTag.TiffFieldType.TIFF_ASCII,
                "Scanner Model"));
        tags.add(new HamamatsuTIFFTag(305, HamamatsuTIFFTag.TiffFieldType.TIFF_ASCII,
                "Created with"));
        tags.add(new HamamatsuTIFFTag(65420,
                HamamatsuTIFFTag.TiffFieldType.TIFF_LONG, HamamatsuTagTable.getTagName(
                        65420)));
        tags.add(new HamamatsuTIFFTag(65425,
                HamamatsuTIFFTag.TiffFieldType.TIFF_LONG, HamamatsuTagTable.getTagName(
                        65425)));
        tags.add(new HamamatsuTIFFTag(65427,
                HamamatsuTIFFTag.TiffFieldType.TIFF_ASCII, HamamatsuTagTable.getTagName(
                        65427)));
        tags.add(new HamamatsuTIFFTag(65442,
                HamamatsuTIFFTag.TiffFieldType.TIFF_ASCII, HamamatsuTagTable.getTagName(
                        65442)));
        tags.add(new HamamatsuTIFFTag(65444, HamamatsuTIFFTag.TiffFieldType.TIFF_LONG,
                HamamatsuTagTable.getTagName(65444)));
        tags.add(new HamamatsuTIFFTag(65449,
                HamamatsuTIFFTag.TiffFieldType.TIFF_ASCII, HamamatsuTagTable.getTagName(
                        65449)));
        tags.add(new HamamatsuTIFFTag(65455,
                HamamatsuTIFFTag.TiffFieldType.TIFF_LONG, HamamatsuTagTable.getTagName(
                        65455)));
        tags.add(new HamamatsuTIFFTag(65456,
                HamamatsuTIFFTag.TiffFieldType.TIFF_LONG, HamamatsuTagTable.getTagName(
                        65456)));
        tags.add(new HamamatsuTIFFTag(65457,
                HamamatsuTIFFTag.TiffFieldType.TIFF_LONG, HamamatsuTagTable.getTagName(
                        65457)));
    }

    /**
     * Read all the Attributes and their values from the TIFF Directory to Tag Values.
     * Add these tag values to the ImageAttribute List.
     */
    public void readAttributes() {

        // Tags are visited in the order addTags registered them, which fixes the order of the
        // resulting attributes.
        for (HamamatsuTIFFTag tag : tags) {
            addTagAttribute(tag.getTagId(), tag.getFieldType(), tag.getDescription());
        }
        addImageSize();
    }
    
    /**
     * Add the Tag attribute to the attributes list.
     * @param tag - The id of the tag to be added to the list.
     */
    private void addTagAttribute(int tag, HamamatsuTIFFTag.TiffFieldType fieldType, String tagDescription) {
        // An absent tag adds nothing.
        if (directory.isTagPresent(tag)) {
            String value;
            switch (fieldType) {
                case TIFF_ASCII:
                    final TIFFField f;
                    f = directory.getField(tag);

                    StringBuilder asd = new StringBuilder();
                    // Every value is followed by a space, so a single value 'ABC' is stored as
                    // 'ABC '.
                    for (int j=0; j<f.getCount(); ++j) {
                        asd.append(f.getAsString(j)).append(" ");
                    }
                    if (f.getTag() == 65449) {     // Text block of key=value metadata lines
                        parseMetadataText(asd.toString());
                        // Returning here keeps the raw text block itself out of the attributes
                        // list.
                        return;
                    } else {
                        value = asd.toString();
                    }
                    break;
                case TIFF_LONG:
                {
                    long longValue = directory.getFieldAsLong(tag);
                    if (tag == 65455 ||
                            tag == 65456 ||
                            tag == 65457) {
                        // These values are durations in seconds
                        final Duration time = Duration.ofSeconds(longValue);
                        // Example: 3725 seconds is formatted as '01:02:05'.
                        value = DurationFormatUtils.formatDuration(time.toMillis(), "HH:mm:ss");
                    } else {
                        value = String.valueOf(longValue);
                    }
                    break;
                }   
                default:
                    // Only ASCII and LONG are handled, and every tag registered in addTags uses
                    // one of them.
                    return;             // Unsupported field type.
            }
            final ImmutableNameValuePair attribute = new ImmutableNameValuePair(tagDescription, value);
            attributes.add(attribute);
            LOGGER.debug("Adding image attribute: " + attribute.getName() + ":" + attribute.getValue());
        }
    }
    
    private void parseMetadataText(String jp2Info) {
        for (String line: NEWLINE_PATTERN.split(jp2Info)) {
            // The line is split at the first '=', so a value may itself contain '=', and a line
            // without '=' is ignored. Example: 'Objective.Lens.Magnificant = 20' becomes
            // 'Objective Lens Mag' with value '20'.
            final int i = line.indexOf('=');
            if (i >= 0) {
                final String tagName = line.substring(0, i).trim();
                final String tagValue = line.substring(i + 1).trim();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Metadata entry found: " + tagName + " -> " + tagValue);
                }
                if (MetadataFields.isKnownTag(tagName)) {
                    attributes.add(new ImmutableNameValuePair(MetadataFields.getDisplayName(tagName), tagValue));
                }
            }
        }
    }
    
    private void addImageSize() {
        // X and Y resolution, image width and image length
        final boolean attributesAvailable =
                directory.isTagPresent(282) &&
                        directory.isTagPresent(283) &&
                        directory.isTagPresent(256) &&
                        directory.isTagPresent(257);
        
        // All four tags must be present; otherwise no size attribute is added.
        if (attributesAvailable) {
            final double xResolution = directory.getFieldAsDouble(282);
            final double yResolution = directory.getFieldAsDouble(283);
            final long width = directory.getFieldAsLong(256);
            final long height = directory.getFieldAsLong(257);

            final Optional<Double> magnification = HamamatsuVirtualImage.computeMagnification(xResolution, yResolution);
            // If no magnification can be computed from the two resolutions, the size attribute is
            // left out.
            if (!magnification.isPresent()) {
                return;
            }
            // Example: a width of 40000 pixels and a computed value of 0.25 give 10.0, shown as
            // '10.0 mm'.
            final double widthMm = width * magnification.get() / 1000;
            final double heightMm = height * magnification.get() / 1000;
            // Locale.ENGLISH keeps the decimal separator a '.' whatever the default locale.
            final String value = String.format(Locale.ENGLISH, "%.1f mm x %.1f mm", widthMm, heightMm);
            this.attributes.add(new ImmutableNameValuePair("Image size", value));
        }
    }

    /**
     * getAttributes.
     *
     * @return the image attributes
     */
    public List<NamedValue> getAttributes() {
        // Returns the live list rather than a copy.
        return attributes;
    }
}
