package com.quatetix.mscope.imaging.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.imaging.tile.sets.SpiralTileOrder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class TileIndexTest {

    @Test
    void keysAndIndexesAreValuesThatSortByLayerThenRowThenColumn() {
        assertEquals(TileLayerKey.of(0, 3, 0), TileLayerKey.of(3));
        assertEquals(TileLayerKey.of(0, 3, 2), TileLayerKey.of(3, 2));
        assertEquals(TileLayerKey.defaultKey(), TileLayerKey.of(0, 0, 0));
        assertNotEquals(TileLayerKey.of(1, 3, 2), TileLayerKey.of(3, 2));

        TileIndex a = new TileIndex(TileLayerKey.of(1, 2, 0), new TileCoordinate(5, 7));
        TileIndex same = new TileReference(TileLayerKey.of(1, 2, 0), new TilePosition(5, 7));
        assertEquals(a, same);
        assertEquals(a.hashCode(), same.hashCode());
        Set<TileIndex> set = new HashSet<TileIndex>();
        set.add(a);
        assertTrue(set.contains(same));

        TreeSet<TileIndex> sorted = new TreeSet<TileIndex>();
        sorted.add(new TileIndex(TileLayerKey.of(1, 2, 0), new TileCoordinate(0, 8)));
        sorted.add(new TileIndex(TileLayerKey.of(1, 2, 0), new TileCoordinate(9, 7)));
        sorted.add(new TileIndex(TileLayerKey.of(0, 5, 0), new TileCoordinate(9, 9)));
        sorted.add(a);
        List<String> order = new ArrayList<String>();
        for (TileIndex t : sorted) {
            order.add(t.toString());
        }
        assertEquals("[0:5:0:9:9, 1:2:0:5:7, 1:2:0:9:7, 1:2:0:0:8]", order.toString());
    }

    @Test
    void spiralOrderStartsInTheMiddleAndCoversTheRegionOnce() {
        TileLayerKey key = TileLayerKey.of(1);
        List<TileIndex> tiles = new ArrayList<TileIndex>();
        for (TileIndex t : new SpiralTileOrder(new MediaRegion(10, 20, 4, 3), key)) {
            tiles.add(t);
        }
        assertEquals(12, tiles.size());
        assertEquals(12, new HashSet<TileIndex>(tiles).size());
        assertEquals(new TileIndex(key, new TileCoordinate(11, 21)), tiles.get(0));
        for (TileIndex t : tiles) {
            assertTrue(t.getX() >= 10 && t.getX() < 14 && t.getY() >= 20 && t.getY() < 23, t.toString());
            assertEquals(key, t.getLayerKey());
        }
        // the ring around the centre comes before the far column
        assertTrue(tiles.indexOf(new TileIndex(key, new TileCoordinate(12, 21)))
                < tiles.indexOf(new TileIndex(key, new TileCoordinate(13, 21))));
        assertTrue(!new SpiralTileOrder(new MediaRegion(0, 0, 0, 5), key).iterator().hasNext());
    }
}
