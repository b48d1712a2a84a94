// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.data.ElementDictionary}: only the members mScope calls.
 * Names and value representations of the tags in {@link Tag}; other tags are unknown to it.
 */
public final class ElementDictionary {

    private static final String UNKNOWN = "?";

    private static final Map<Integer, String[]> ENTRIES = new HashMap<Integer, String[]>();

    static {
        ENTRIES.put(Tag.TransferSyntaxUID, new String[] {"Transfer Syntax UID", "UI"});
        ENTRIES.put(Tag.SpecificCharacterSet, new String[] {"Specific Character Set", "CS"});
        ENTRIES.put(Tag.SamplesPerPixel, new String[] {"Samples per Pixel", "US"});
        ENTRIES.put(Tag.PhotometricInterpretation, new String[] {"Photometric Interpretation", "CS"});
        ENTRIES.put(Tag.PlanarConfiguration, new String[] {"Planar Configuration", "US"});
        ENTRIES.put(Tag.NumberOfFrames, new String[] {"Number of Frames", "IS"});
        ENTRIES.put(Tag.Rows, new String[] {"Rows", "US"});
        ENTRIES.put(Tag.Columns, new String[] {"Columns", "US"});
        ENTRIES.put(Tag.BitsAllocated, new String[] {"Bits Allocated", "US"});
        ENTRIES.put(Tag.WindowCenter, new String[] {"Window Center", "DS"});
        ENTRIES.put(Tag.WindowWidth, new String[] {"Window Width", "DS"});
        ENTRIES.put(Tag.RescaleIntercept, new String[] {"Rescale Intercept", "DS"});
        ENTRIES.put(Tag.RescaleSlope, new String[] {"Rescale Slope", "DS"});
        ENTRIES.put(Tag.PixelData, new String[] {"Pixel Data", "OW"});
    }

    private ElementDictionary() {
    }

    /** The name given to tags that the dictionary does not know. */
    public static String getUnkown() {
        return UNKNOWN;
    }

    /** The name of the tag, or {@link #getUnkown()}. */
    static String nameOf(int tag) {
        String[] entry = ENTRIES.get(tag);
        return entry != null ? entry[0] : UNKNOWN;
    }

    /** The value representation of the tag, or "UN" if unknown (used for implicit VR data). */
    public static String vrOf(int tag) {
        String[] entry = ENTRIES.get(tag);
        return entry != null ? entry[1] : "UN";
    }
}
