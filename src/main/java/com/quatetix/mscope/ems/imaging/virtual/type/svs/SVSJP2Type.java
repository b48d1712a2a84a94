package com.quatetix.mscope.ems.imaging.virtual.type.svs;

/**
 * The colour encoding of the JPEG 2000 tiles of an Aperio SVS layer (TIFF compression 33003: YCbCr,
 * 33005: RGB), with the JP2 enumerated colour space written in the colour specification box.
 */
public enum SVSJP2Type {
    /** YCbCr components: JP2 colour space sYCC (18). */
    YYC((byte) 18),
    /** RGB components: JP2 colour space sRGB (16). */
    RGB((byte) 16);

    private final byte colorSpace;

    SVSJP2Type(byte colorSpace) {
        this.colorSpace = colorSpace;
    }

    /** The JP2 enumerated colour space (EnumCS). */
    public byte getColorSpace() {
        return colorSpace;
    }
}
