// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.util;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.util.TagUtils}: only the members mScope calls.
 */
public final class TagUtils {

    private TagUtils() {
    }

    /** The tag as "(gggg,eeee)" in upper-case hexadecimal. */
    public static String toString(int tag) {
        return String.format("(%04X,%04X)", tag >>> 16, tag & 0xFFFF);
    }
}
