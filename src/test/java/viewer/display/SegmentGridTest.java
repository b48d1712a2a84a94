package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

import org.junit.jupiter.api.Test;

class SegmentGridTest {

    @Test
    void segmentsAreWholeTilesClippedToTheLayer() {
        // 2000 is not a multiple of the 512 tile: segments of 3 tiles (1536)
        SegmentGrid grid = new SegmentGrid(new ImageSize(5000, 1600), new ImageSize(512, 512), 2000);
        assertEquals(4, grid.getColumns());
        assertEquals(2, grid.getRows());
        assertEquals(MediaScale.of(1536, 0, 1536, 1536), grid.getSegment(1, 0));
        assertEquals(MediaScale.of(4608, 1536, 392, 64), grid.getSegment(3, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> grid.getSegment(4, 0));
        // 1536 -> 768 -> 384: three layers until a segment fits a tile
        assertEquals(3, grid.getLayersPerSegment());

        SegmentGrid small = new SegmentGrid(new ImageSize(300, 200), new ImageSize(512, 512));
        assertEquals(1, small.getColumns());
        assertEquals(MediaScale.of(0, 0, 300, 200), small.getSegment(0, 0));
        assertEquals(4, small.getLayersPerSegment());
    }
}
