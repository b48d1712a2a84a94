package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.MediaOrigin;

import org.junit.jupiter.api.Test;

class AffineMappingTest {

    @Test
    void rotatesAboutTheAnchorThenTranslates() {
        // a quarter turn clockwise on screen (y down) about (10, 10): (20, 10) goes to (10, 20)
        AffineMapping quarter = AffineMapping.create(0, 0, Math.PI / 2, 10, 10);
        assertEquals(new MediaOrigin(10, 20), quarter.apply(20, 10));
        AffineMapping back = AffineMapping.create(0, 0, -Math.PI / 2, 10, 10);
        assertEquals(new MediaOrigin(20, 10), back.apply(10, 20));

        AffineMapping shifted = AffineMapping.create(5, -3, Math.PI, 0, 0);
        ViewPoint p = shifted.transform(new ViewPoint(2, 1));
        assertEquals(3.0, p.getX(), 1e-9);
        assertEquals(-4.0, p.getY(), 1e-9);

        ViewPoint r = AffineMapping.rotation(Math.PI / 2).transform(new ViewPoint(1, 0));
        assertEquals(0.0, r.getX(), 1e-9);
        assertEquals(1.0, r.getY(), 1e-9);
    }
}
