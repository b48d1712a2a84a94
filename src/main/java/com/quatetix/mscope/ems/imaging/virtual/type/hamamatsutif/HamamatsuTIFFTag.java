/*
 * Immutable descriptor that pairs a TIFF tag number with the field type it is expected to hold and
 * a display label. HamamatsuTIFFImageAttributes uses the field type to choose how to format the
 * tag's value.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

public class HamamatsuTIFFTag {
    private final int tagId;
    private final HamamatsuTIFFTag.TiffFieldType fieldType;
    private final String description;
    
    /**
     * Represent the TIFF Field Values.
     */
        // CHECKSTYLE:OFF All caps naming for documentation
    public static enum TiffFieldType {
        /**
         * The numeric values are the field type codes of the TIFF standard, from 1 for BYTE to 12
         * for DOUBLE.
         */
        TIFF_BYTE(1),
        TIFF_ASCII(2),
        TIFF_SHORT(3),
        TIFF_LONG(4),
        TIFF_RATIONAL(5),
        TIFF_SBYTE(6),
        TIFF_UNDEFINED(7),
        TIFF_SSHORT(8),
        TIFF_SLONG(9),
        TIFF_SRATIONAL(10),
        TIFF_FLOAT(11),
        TIFF_DOUBLE(12);
        public final int numericValue;
        TiffFieldType(int numericValue) {
            this.numericValue = numericValue;
        }
    }
        // CHECKSTYLE:ON
    
    public HamamatsuTIFFTag(int tagId, HamamatsuTIFFTag.TiffFieldType type, String desc) {
        this.tagId = tagId;
        this.fieldType = type;
        this.description = desc;
    }

    public int getTagId() {
        return tagId;
    }

    public HamamatsuTIFFTag.TiffFieldType getFieldType() {
        return fieldType;
    }

    public String getDescription() {
        return description;
    }
}
