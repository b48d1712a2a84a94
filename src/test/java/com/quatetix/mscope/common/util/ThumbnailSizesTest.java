package com.quatetix.mscope.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.media.ThumbnailSpec;

import org.junit.jupiter.api.Test;

class ThumbnailSizesTest {

    @Test
    void thumbnailsFitTheirFormatKeepingTheAspectRatioAndAreNamedAsTheViewerAsks() {
        assertEquals(new ImageSize(128, 32), ThumbnailSizes.fitSize(new ThumbnailSpec("applet128"), 40000, 10000));
        assertEquals(new ImageSize(85, 256), ThumbnailSizes.fitSize(new ThumbnailSpec("applet"), 1000, 3000));
        assertEquals(new ImageSize(100, 50), ThumbnailSizes.fitSize(new ThumbnailSpec("applet"), 100, 50));
        assertEquals(new ImageSize(256, 1), ThumbnailSizes.fitSize(new ThumbnailSpec("subimage"), 100000, 10));
        assertThrows(IllegalArgumentException.class,
                () -> ThumbnailSizes.fitSize(new ThumbnailSpec("huge"), 10, 10));
        assertThrows(IllegalArgumentException.class,
                () -> ThumbnailSizes.fitSize(new ThumbnailSpec("applet"), 0, 10));

        assertEquals("128", ThumbnailSizes.nameFor(new ImageSize(128, 128)));
        assertEquals("subimage-LABEL-256", ThumbnailSizes.nameFor(SubImageType.LABEL, new ImageSize(256, 256)));
    }
}
