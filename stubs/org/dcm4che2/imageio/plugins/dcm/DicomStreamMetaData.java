// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.imageio.plugins.dcm;

import javax.imageio.metadata.IIOMetadata;

import org.dcm4che2.data.DicomObject;
import org.w3c.dom.Node;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.imageio.plugins.dcm.DicomStreamMetaData}: only the members mScope
 * calls. The header of a DICOM file (all elements before the pixel data), as read-only ImageIO stream metadata
 * that offers no tree formats: the data set is had through {@link #getDicomObject()}.
 */
public class DicomStreamMetaData extends IIOMetadata {

    private final DicomObject dicomObject;

    public DicomStreamMetaData(DicomObject dicomObject) {
        this.dicomObject = dicomObject;
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public Node getAsTree(String formatName) {
        throw new IllegalArgumentException("Metadata format not supported: " + formatName);
    }

    @Override
    public void mergeTree(String formatName, Node root) {
        throw new IllegalStateException("DICOM stream metadata is read-only");
    }

    @Override
    public void reset() {
        throw new IllegalStateException("DICOM stream metadata is read-only");
    }
}
