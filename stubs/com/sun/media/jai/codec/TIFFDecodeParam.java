// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.TIFFDecodeParam}: only the members mScope calls.
 * Decoding options of a TIFF page; here the offset of the IFD to decode.
 */
public class TIFFDecodeParam {

    private Long ifdOffset;

    /** Decode the IFD at this offset (pages are then counted from it) instead of the file's first IFD. */
    public void setIFDOffset(long offset) {
        this.ifdOffset = offset;
    }

    /** The IFD offset set, or null for the file's first IFD. */
    public Long getIFDOffset() {
        return ifdOffset;
    }
}
