package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.CountingShape;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.viewer.common.imaging.display.MousePosition;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelFactory;
import com.quatetix.mscope.viewer.component.annotations.model.PolyPointAnnotationModel;

/**
 * The counting tool under the mouse of a display whose viewport pixels are not the layer pixels of the slide.
 */
class CountingAnnotationToolTest {

    private static final ImageLayout SLIDE = VirtualSlideFactory.createFromSize(new ImageSize(4000, 2000));

    private static ModifierSet modifiers(int mask) {
        return new MouseEventWrapper(new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, mask, 0, 0, 1, false));
    }

    @Test
    void controlClickOnTheOnlyPointRemovesIt() {
        // the middle of the slide in an 800x600 display: a viewport pixel is not the layer pixel
        PaintedImagePosition shown = new PaintedImagePositionImpl(SLIDE.getFirstLevel().toViewport(),
            new RelativeLocation(0.5, 0.5), MediaSource.NONE, new ImageSize(800, 600), true,
            new ViewTransform(AffineTransform.getTranslateInstance(1600, 700), 0));
        MousePosition mouse = new MousePosition(new Point(450, 330), shown);
        MediaOrigin layerPixel = mouse.getAbsoluteLayerLocation();
        CountingShape shape = new CountingShape();
        shape.addPoint(new Point2D.Double(layerPixel.getX() / 4000d, layerPixel.getY() / 2000d));
        Annotation annotation = new Annotation();
        annotation.setShape(shape);
        annotation.setLineWidth(3);
        PolyPointAnnotationModel model =
            (PolyPointAnnotationModel) AnnotationModelFactory.create(null, annotation, SLIDE);

        CountingAnnotationTool tool = new CountingAnnotationTool(new ConstantValue<PaintedImagePosition>(shown),
            new ConstantValue<Boolean>(true), null);
        tool.setModel(model);
        JPanel display = new JPanel();
        // the point is found where it is painted, and a point alone (empty bounds) may still be taken
        tool.onMouseHover(mouse, modifiers(0), display);
        tool.onMousePress(Button.BUTTON1, 1, mouse, modifiers(InputEvent.CTRL_DOWN_MASK), display);
        assertEquals(0, model.getPointCount());
    }
}
