package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.Tape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.NumberFormat;

/**
 * Draws a tape measurement: both stored endpoints are converted to MediaOrigin for the current
 * image size and painted by TapeView with the annotation's line colour and perimeter. The label is
 * drawn next, and the vertices last when requested.
 */
public class TapePainter extends AnnotationRenderer {
    /**
     * Holds the area format given to the constructor; it is passed to TapeView along with the
     * perimeter.
     */
    private final NumberFormat format;


    public TapePainter(NumberFormat areaFormat, NumberFormat displayFormat) {
        super(areaFormat, displayFormat);
        this.format = areaFormat;
    }
    @Override
    public void draw(AnnotationModel annotationModel, Graphics g,
            SlideContext2 slideContext,
            boolean drawVertices, boolean editSelected) {
        Annotation annotation = annotationModel.getAnnotation();
        Tape tape = (Tape) annotation.getShape();
        ImageSize size = slideContext.getImage().getSize();
        MediaOrigin pointA = new MediaOrigin(tape.getFirstPoint(), size);
        MediaOrigin pointB = new MediaOrigin(tape.getSecondPoint(), size);
        // new Color(int) reads the line colour as RGB with full opacity. Note the order of
        // arguments: both x values, then both y values.
        TapeView.paint((Graphics2D) g, slideContext, new Color(
                annotation.getLineColor()), pointA
                .getX(), pointB.getX(), pointA
                .getY(), pointB.getY(),
                annotation.getPerimeter(), format);
        drawLabel(annotation, slideContext, g);
        // Vertices are drawn last, so they appear above the tape and the label.
        if (drawVertices) {
            drawVertices(annotationModel, slideContext, g);
        }
    }
}
