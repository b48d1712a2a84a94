package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.junit.jupiter.api.Test;

class DicomMetaDataReaderTest {

    /** Pixel Measures Sequence (0028,9110) holding Pixel Spacing (DS) and Imaged Volume Depth (FL). */
    @Test
    void numbersOnATagPathAreReadFromTheNestedElement() {
        DicomObject ds = new DicomObject();
        DicomElement sequence = new DicomElement(0x00289110, "SQ");
        ds.add(sequence);
        DicomObject item = new DicomObject();
        item.add(new DicomElement(0x00280030, "DS", "0.25\\0.5".getBytes(US_ASCII)));
        item.add(new DicomElement(0x00480003, "FL",
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).array()));
        sequence.addDicomObject(item);

        assertArrayEquals(new double[] {0.25, 0.5},
            DicomMetaDataReader.getDoubles(ds, 0x00289110, 0x00280030).get(), 1e-9);
        assertEquals(1.5f, DicomMetaDataReader.getFloat(ds, 0x00289110, 0x00480003).get(), 1e-6f);
    }
}
