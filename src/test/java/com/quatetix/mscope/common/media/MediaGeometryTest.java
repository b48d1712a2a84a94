package com.quatetix.mscope.common.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MediaGeometryTest {

    @Test
    void pyramidLevelsRoundUpAndOffsetsAreSigned() {
        assertEquals(new ImageSize(513, 257), new ImageSize(1025, 513).scaleDown(1));
        assertEquals(new ImageSize(1, 1), new ImageSize(3, 2).scaleDown(2));
        assertEquals(new ImageSize(-5, 3), new MediaOrigin(10, 20).offsetFrom(new MediaOrigin(15, 17)));
        assertEquals(new MediaOrigin(5, 23), new MediaOrigin(10, 20).offset(new ImageSize(-5, 3)));
    }

    @Test
    void pixelRectanglesClipAlignAndGrowInsideTheImage() {
        ImageSize image = new ImageSize(1000, 800);
        assertEquals(MediaScale.of(900, 0, 100, 50), MediaScale.of(900, -10, 300, 60).clipTo(image));
        assertEquals(MediaScale.EMPTY, MediaScale.of(0, 0, 10, 10).clip(MediaScale.of(20, 20, 5, 5)));
        assertEquals(MediaScale.of(256, 0, 512, 256), MediaScale.of(300, 10, 300, 100).alignedTo(new ImageSize(256, 256)));
        assertEquals(MediaScale.of(80, 90, 240, 120), MediaScale.of(100, 100, 200, 100).withFactor(0.2, image));
        // a view centred on the middle of the image
        assertEquals(MediaScale.of(450, 350, 100, 100),
                new MediaScale(RelativeLocation.CENTER, new ImageSize(100, 100), image));
    }

    @Test
    void relativeAndPixelFormsConvertBothWays() {
        ImageSize image = new ImageSize(1000, 800);
        Bounds relative = new Bounds(MediaScale.of(100, 200, 500, 400), image);
        assertEquals(new Bounds(0.1, 0.25, 0.5, 0.5), relative);
        assertEquals(MediaScale.of(100, 200, 500, 400), new MediaScale(relative, image));
        assertEquals(new ImageSize(500, 400), new ImageSize(relative, image));
        assertEquals(new MediaOrigin(250, 200), new MediaOrigin(new RelativeLocation(0.25, 0.25), image));
        assertEquals(new Bounds(0.5, 0, 0.25, 0.5), new Bounds(0.75, 0.5, -0.25, -0.5).normalized());
        assertEquals(new RelativeLocation(1, 0), new RelativeLocation(1.2, -0.1).normalized());
    }

    @Test
    void rotationsAreKeptWithinOneTurn() {
        assertSame(MediaSource.NONE, MediaSource.fromRadians(2 * Math.PI));
        assertSame(MediaSource.NONE, MediaSource.fromAngle(0));
        assertEquals(Math.PI / 2, MediaSource.fromAngle(-270).radians, 1e-9);
        assertEquals(1d, MediaSource.fromAngle(90).sin, 1e-9);
    }
}
