// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.io;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.io.StopTagInputHandler}: only the members mScope calls.
 * Makes a {@link DicomInputStream} stop before the value of the first top-level element whose tag is
 * at or beyond the stop tag.
 */
public class StopTagInputHandler {

    private final int stopTag;

    public StopTagInputHandler(int stopTag) {
        this.stopTag = stopTag;
    }

    /** Whether parsing stops at this element. */
    boolean stopsAt(int tag, int level) {
        return level == 0 && Integer.compareUnsigned(tag, stopTag) >= 0;
    }
}
