package com.quatetix.mscope.common.mediaset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import viewer.display.AnnotationLayer;

import java.net.URL;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class MediaSetItemImplTest {

    @Test
    void itemsAreOrderedByTitleThenUrlAndTheSameEntryReadAgainIsEqual() throws Exception {
        MediaSetItem b = new MediaSetItemImpl(AnnotationLayer.NONE, new URL("file:/slides/b.svs"), "b.svs", "b.svs", false);
        MediaSetItem a2 = new MediaSetItemImpl(AnnotationLayer.NONE, new URL("file:/other/a.svs"), "a.svs", "a.svs", false);
        MediaSetItem a1 = new MediaSetItemImpl(AnnotationLayer.NONE, new URL("file:/more/a.svs"), "a.svs", "a.svs", false);
        TreeSet<MediaSetItem> sorted = new TreeSet<MediaSetItem>(Arrays.asList(b, a2, MediaSetItem.NONE, a1));
        assertEquals(Arrays.asList(MediaSetItem.NONE, a1, a2, b), Arrays.asList(sorted.toArray()));

        MediaSetItem again = new MediaSetItemImpl(AnnotationLayer.NONE, new URL("file:/slides/b.svs"), "b.svs", "b.svs", true);
        assertEquals(b, again);
        assertEquals(b.hashCode(), again.hashCode());
        assertTrue(again.hasChanged());
        assertEquals(0, b.getProperty(MediaSetKeys.ITEM_COUNT).getValue());
    }
}
