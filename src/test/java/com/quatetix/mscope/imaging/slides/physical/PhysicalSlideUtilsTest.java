package com.quatetix.mscope.imaging.slides.physical;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import viewer.display.PhysicalImageView;
import viewer.display.PhysicalSlideView;

import com.quatetix.mscope.common.media.LevelIndexException;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PhysicalSlideUtilsTest {

    /** An object of the interface whose getters answer the values given by name; other calls fail. */
    private static <T> T stub(Class<T> type, Object... namesAndValues) {
        final Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("getLayer") && args != null) {
                return ((List<?>) values.get("getLayers")).get((Integer) args[0]);
            }
            if (method.getName().equals("getImage") && args != null) {
                return ((List<?>) values.get("getImages")).get((Integer) args[0]);
            }
            if (!values.containsKey(method.getName())) {
                throw new UnsupportedOperationException(method.getName());
            }
            return values.get(method.getName());
        }));
    }

    private static PhysicalSlide layer(int index, double scale, Integer... zLevels) {
        return stub(PhysicalSlide.class, "getIndex", index, "getScale", scale, "getMicronsPerPixel", 0.25 / scale,
            "getZLevels", Arrays.asList(zLevels), "hasMultipleZLevels", zLevels.length > 1);
    }

    private static PhysicalImageView image(PhysicalSlide... layers) {
        return stub(PhysicalImageView.class, "getLayers", Arrays.asList(layers), "getLayerCount", layers.length);
    }

    @Test
    void selectsLayersByIndexAndScale() throws Exception {
        PhysicalSlide full = layer(0, 1.0, 0, 1);
        PhysicalSlide quarter = layer(1, 0.25, 0, 1);
        PhysicalSlide eighth = layer(2, 0.125, 0);
        PhysicalImageView bright = image(full, quarter, eighth);
        PhysicalSlideView slide = stub(PhysicalSlideView.class, "getImages", Arrays.asList(bright), "getImageCount", 1);

        // a layer at 0.5 is computed from the coarsest finer layer; one at 0.25 from the full resolution
        assertSame(full, PhysicalSlideUtils.findLayer(bright, 0.5));
        assertSame(quarter, PhysicalSlideUtils.findLayer(bright, 0.125));
        assertNull(PhysicalSlideUtils.findLayer(bright, 1.0));

        assertSame(quarter, PhysicalSlideUtils.findLayerAt(slide, 0.25, 0));
        assertNull(PhysicalSlideUtils.findLayerAt(slide, 0.5, 0));
        assertNull(PhysicalSlideUtils.findLayerAt(slide, 0.25, 1));
        assertTrue(PhysicalSlideUtils.matches(slide, 0, 0.25, 1));
        assertFalse(PhysicalSlideUtils.matches(slide, 0, 0.125, 1));
        assertFalse(PhysicalSlideUtils.matches(slide, 0, 0.5, 0));

        assertSame(eighth, PhysicalSlideUtils.getLayer(slide, 2));
        assertNull(PhysicalSlideUtils.findLayer(PhysicalSlideUtils.findImage(slide, 3), 0));
        assertThrows(LevelIndexException.class, () -> PhysicalSlideUtils.getLayer(slide, 3));
        assertThrows(LevelIndexException.class, () -> PhysicalSlideUtils.getLayers(slide, 1));

        // one layer per resolution and z-levels; focal planes need the multi-image build
        assertTrue(PhysicalLayers.contains(bright, layer(5, 0.25, 0, 1)));
        assertFalse(PhysicalLayers.contains(bright, layer(5, 0.25, 0)));
        assertFalse(PhysicalLayers.contains(bright, layer(5, 0.5, 0, 1)));
        assertTrue(PhysicalSlideMode.requiresMultiImageBuild(slide));
        PhysicalSlideView flat = stub(PhysicalSlideView.class, "getImages", Arrays.asList(image(eighth)));
        assertFalse(PhysicalSlideMode.requiresMultiImageBuild(flat));
    }
}
