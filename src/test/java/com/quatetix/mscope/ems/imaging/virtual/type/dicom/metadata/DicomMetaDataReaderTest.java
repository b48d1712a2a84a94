package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import viewer.display.MasterIndexResult;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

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

    /** TILED_SPARSE: the per-frame items of two focal planes (Z offsets 2 and 0) at the same column and row. */
    @Test
    void sparseFramesOfEachFocalPlaneKeepTheirPlane() throws Exception {
        DicomObject ds = new DicomObject();
        DicomElement frames = new DicomElement(0x52009230, "SQ");
        ds.add(frames);
        for (String z : new String[] {"2", "0"}) {
            DicomObject position = new DicomObject();
            position.add(new DicomElement(0x0040072A, "DS", "0".getBytes(US_ASCII)));
            position.add(new DicomElement(0x0040073A, "DS", "0".getBytes(US_ASCII)));
            position.add(new DicomElement(0x0040074A, "DS", z.getBytes(US_ASCII)));
            byte[] one = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1).array();
            position.add(new DicomElement(0x0048021E, "SL", one));
            position.add(new DicomElement(0x0048021F, "SL", one));
            DicomElement plane = new DicomElement(0x0048021A, "SQ");
            plane.addDicomObject(position);
            DicomObject item = new DicomObject();
            item.add(plane);
            frames.addDicomObject(item);
        }
        Map<Integer, Map<String, DicomTileMetaData>> tiles = new HashMap<>();
        DicomTileGenerator.populateTilesFromFrames(ds, tiles, MasterIndexResult.<Double>empty(),
            MasterIndexResult.<Double>empty(), MasterIndexResult.<Double>empty());

        // plane 0 (Z 0) is the second frame, plane 1 (Z 2) the first
        assertEquals(2, tiles.get(0).get("1_1").getIndexInSequence());
        assertEquals(1, tiles.get(1).get("1_1").getIndexInSequence());
    }
}
