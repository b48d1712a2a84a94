package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.AffineTransform;

import org.junit.jupiter.api.Test;

class MediaMathTest {

    @Test
    void rotatedSizeAndFitting() {
        ImageSize size = new ImageSize(400, 100);
        assertSame(size, MediaMath.rotatedSize(size, MediaSource.NONE));
        assertEquals(new ImageSize(100, 400), MediaMath.rotatedSize(size, MediaSource.fromAngle(90)));
        assertEquals(new ImageSize(400, 100), MediaMath.rotatedSize(size, MediaSource.fromAngle(180)));
        // 45 degrees: (400 + 100) / sqrt(2) both ways
        assertEquals(new ImageSize(354, 354), MediaMath.rotatedSize(size, MediaSource.fromAngle(45)));

        // turned by 90 degrees the 400x100 image must fit 50 wide: scaled by 1/2
        assertEquals(new ImageSize(200, 50),
            MediaMath.scaleToFit(size, new ImageSize(50, 1000), MediaSource.fromAngle(90)));
        assertEquals(new ImageSize(800, 200), MediaMath.scaleToFit(size, new ImageSize(800, 800), MediaSource.NONE));

        assertEquals(new MediaOrigin(-20, 10),
            MediaMath.transform(new MediaOrigin(10, 20), AffineTransform.getQuadrantRotateInstance(1)));
    }

    @Test
    void relativeBoundsTurnsTheAreaBack() {
        ImageSize image = new ImageSize(200, 100);
        MediaSource quarter = MediaSource.fromAngle(90);
        ImageSize frame = MediaMath.rotatedSize(image, quarter);
        // the whole frame is the whole image
        Bounds all = MediaMath.relativeBounds(Bounds.DEFAULT, frame, image, quarter);
        assertEquals(0, all.getX(), 1e-9);
        assertEquals(0, all.getY(), 1e-9);
        assertEquals(1, all.getWidth(), 1e-9);
        assertEquals(1, all.getHeight(), 1e-9);
        // the top half of the frame turned clockwise shows the left half of the image
        Bounds top = MediaMath.relativeBounds(new Bounds(0, 0, 1, 0.5), frame, image, quarter);
        assertEquals(0, top.getX(), 1e-9);
        assertEquals(0.5, top.getWidth(), 1e-9);
        assertEquals(1, top.getHeight(), 1e-9);
    }

    @Test
    void centerTransformCentersThePointAndMapsBack() {
        MediaOrigin center = new MediaOrigin(500, 300);
        ImageSize target = new ImageSize(200, 100);
        Pair<ViewTransform, AffineTransform> transforms =
            MediaMath.centerTransform(center, MediaSource.fromAngle(90), target);

        // the layer point lands in the middle of the target
        assertEquals(new MediaOrigin(100, 50), MediaMath.transform(center, transforms.second));
        // and the middle of the target is that layer point again
        assertEquals(center, transforms.first.transformPoint(100, 50));
        assertEquals(Math.PI / 2, transforms.first.rotation, 1e-9);
        RelativeLocation located = transforms.first.locate(100, 50, new ImageSize(1000, 600));
        assertEquals(0.5, located.getX(), 1e-9);
        assertEquals(0.5, located.getY(), 1e-9);
        assertEquals(new MediaOrigin(7, 9), ViewTransform.IDENTITY.transformPoint(7, 9));
    }
}
