package com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets;

import java.awt.Color;

/**
 * The additional ("SIS") header of an Olympus ETS file: how the tiles are stored (pixel component type and count,
 * colour space, compression) and their size.
 */
public class ETSAdditionalHeader {

    /** Data type of one pixel component, by the ETS code. */
    public enum ComponentType {
        CHAR(1), UNSIGNED_CHAR(2), SHORT(3), UNSIGNED_SHORT(4), INT(5), UNSIGNED_INT(6), LONG(7), UNSIGNED_LONG(8),
        FLOAT(9), DOUBLE(10), UNKNOWN(-1);

        private final int code;

        ComponentType(int code) {
            this.code = code;
        }

        static ComponentType fromCode(int code) {
            for (ComponentType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /** Colour space of the pixels, by the ETS code. */
    public enum ColourSpace {
        GRAYSCALE(1), RGB(4), BGR(5), UNKNOWN(-1);

        private final int code;

        ColourSpace(int code) {
            this.code = code;
        }

        static ColourSpace fromCode(int code) {
            for (ColourSpace c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    /** Compression of the tiles, by the ETS code. */
    public enum CompressionType {
        RAW(0), JPEG(2), JPEG_2000(3), JPEG_LOSSLESS(5), PNG(8), BMP(9), UNKNOWN(-1);

        private final int code;

        CompressionType(int code) {
            this.code = code;
        }

        static CompressionType fromCode(int code) {
            for (CompressionType c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    private ComponentType componentType = ComponentType.UNKNOWN;
    private short componentCount;
    private ColourSpace colourSpace = ColourSpace.UNKNOWN;
    private CompressionType compressionType = CompressionType.UNKNOWN;
    private int quality;
    private int tileWidth;
    private int tileHeight;
    private int tileDepth;
    private Color backgroundColor;

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(int code) {
        this.componentType = ComponentType.fromCode(code);
    }

    public short getComponentCount() {
        return componentCount;
    }

    public void setComponentCount(short componentCount) {
        this.componentCount = componentCount;
    }

    public ColourSpace getColourSpace() {
        return colourSpace;
    }

    public void setColourSpace(int code) {
        this.colourSpace = ColourSpace.fromCode(code);
    }

    public CompressionType getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(int code) {
        this.compressionType = CompressionType.fromCode(code);
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public void setTileDepth(int tileDepth) {
        this.tileDepth = tileDepth;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String toString() {
        return "ETSAdditionalHeader{" + componentType + " x" + componentCount + ", " + colourSpace + ", "
                + compressionType + " q" + quality + ", tile " + tileWidth + "x" + tileHeight + "x" + tileDepth
                + ", background " + backgroundColor + '}';
    }
}
