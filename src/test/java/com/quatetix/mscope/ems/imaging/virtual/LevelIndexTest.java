package com.quatetix.mscope.ems.imaging.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LevelIndexTest {

    @Test
    void layerMapsFindTheLayerOfATileKey() {
        Map<LevelIndex, String> layers = new HashMap<LevelIndex, String>();
        layers.put(LevelIndex.of(0), "base");
        layers.put(LevelIndex.of(2, 1), "layer 2, z 1");
        layers.put(LevelIndex.of(1, 3, 0), "image 1, layer 3");

        assertEquals("base", layers.get(LevelIndex.of(0, 0, 0)));
        assertEquals("layer 2, z 1", layers.get(new LevelIndex(TileLayerKey.of(0, 2, 1))));
        assertEquals("image 1, layer 3", layers.get(new LevelIndex(TileLayerKey.of(1, 3, 0))));
        assertEquals(null, layers.get(LevelIndex.of(2)));

        LevelIndex onFile = LevelIndex.withPath(LevelIndex.of(2, 1), "/slides/a.svs");
        assertNotEquals(LevelIndex.of(2, 1), onFile);
        assertEquals(LevelIndex.of(0, 2, 1, "/slides/a.svs"), onFile);
        assertEquals("/slides/a.svs", onFile.getPath());

        assertThrows(IllegalArgumentException.class, () -> LevelIndex.of(-1));
    }
}
