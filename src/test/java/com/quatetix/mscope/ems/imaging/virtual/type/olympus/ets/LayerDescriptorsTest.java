package com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LayerDescriptorsTest {

    @Test
    void findsTheFirstPlaneOfATileOfItsOwnLayer() {
        LayerDescriptors layer = new LayerDescriptors(2);
        layer.addTile(0, 0, 0, 1000L, 50);
        layer.addTile(3, 1, 0, 2000L, 60);
        layer.addTile(3, 1, 1, 3000L, 70);

        LayerDescriptors.TileLocation tile = layer.findTile(3, 1, 2);
        assertEquals(2000L, tile.offset);
        assertEquals(60, tile.length);
        assertNull(layer.findTile(3, 1, 0), "another layer's tile");
        assertNull(layer.findTile(1, 0, 2), "a tile not stored");
        assertEquals(4, layer.getColumnCount());
        assertEquals(2, layer.getRowCount());
    }
}
