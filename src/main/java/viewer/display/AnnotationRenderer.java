package viewer.display;

import com.quatetix.mscope.commonviewer.common.view.rendering.EtsLayer;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.TextPosition;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A superclass to take care of common processing of drawing annotation shapes.  This implementation is closely
 * associated with the <code>AnnotationModel</code> classes.
 */
abstract class AnnotationRenderer implements AnnotationDrawable {
    /**
     * Both formats are handed to describeMeasurements to build the area and perimeter text.
     */
    private final NumberFormat areaFormat;
    private final NumberFormat perimeterFormat;

    protected AnnotationRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        this.areaFormat = areaFormat;
        this.perimeterFormat = perimeterFormat;
    }

    /**
     * Returns before any work when title, area and perimeter are all hidden. Past that check,
     * measurement text appears whenever describeMeasurements returns a non-empty string.
     */
    void drawLabel(final Annotation annotation, final SlideContext2 viewContext, final Graphics graphics) {
        if (!annotation.isShowTitle() && !annotation.isShowArea() && !annotation.isShowPerimeter()) {
            return; // nothing to do
        }
        // This copy only supplies the font render context for the layouts. The text box is painted
        // on the caller's graphics.
        final Graphics2D g2d = (Graphics2D) graphics.create();
        final String title = getTitleText(annotation);
        final String measurement = AnnotationModels.describeMeasurements(annotation, areaFormat, perimeterFormat);
        final Font normalFont = new Font(annotation.getFontName(), annotation.getFontStyle(), annotation.getFontSize());
        // The measurement line is two points smaller than the title, e.g. a size 12 title gives
        // size 10 measurements.
        final Font mediumFont = normalFont.deriveFont(normalFont.getSize() - 2f);
        final List<TextLayout> titlePieces = new LinkedList<TextLayout>();
        // The title needs both a non-empty value and its show flag. It is added first, so it comes
        // before the measurement line in the array.
        if (!TextUtils.isEmpty(title) && annotation.isShowTitle()) {
            titlePieces.add(new TextLayout(title, normalFont, g2d.getFontRenderContext()));
        }
        if (!TextUtils.isEmpty(measurement)) {
            titlePieces.add(new TextLayout(measurement, mediumFont, g2d.getFontRenderContext()));
        }
        if (!titlePieces.isEmpty()) {
            // there is something to display
            final MediaOrigin centerPoint = annotation.getShape().getCenterPoint(viewContext.getImage().getSize());
            final Color fontColor = new Color(annotation.getTextColor());
            // The box background uses the outline colour, so the label matches the shape's edge.
            final Color backgroundColor = new Color(annotation.getLineColor());
            final TextLayout[] textArray = titlePieces.toArray(new TextLayout[titlePieces.size()]);
            final TextPosition position = TextPosition.fromValue(annotation.getTitlePlacement());
            // CENTER uses the shape centre directly. Other placements ask the shape for a text
            // point, and the centre is still passed as the second argument.
            EtsLayer.paintTextBox((position == TextPosition.CENTER ? centerPoint : annotation.getShape().getTextPoint(
                    position, viewContext.getImage().getSize())), centerPoint, fontColor, backgroundColor, 0.5f, viewContext, graphics, textArray);
        }
        g2d.dispose();
    }

    /**
     * Gets the title text to display.  Subclasses may override this to provide custom text.
     *
     * @param annotation the annotation of interest
     * @return the current title, or something based on what type of annotation this is
     */
    protected String getTitleText(final Annotation annotation) {
        return annotation.getTitle();
    }

    /**
     * Draw in component coordinates any editing artifacts for the annotation being manipulated
     *
     * @param adapter      the adapter wrapping the annotation model
     * @param viewContext  the current viewing context
     * @param graphics     the graphics context to use
     */
    protected void drawVertices(final AnnotationModel adapter, final SlideContext2 viewContext, final Graphics graphics) {
        // Subclasses change handle drawing by overriding drawVertexMarkers; PolyPointRenderer
        // turns it off.
        drawVertexMarkers(adapter, viewContext, graphics);
    }

    /**
     * Draws a blue 10-pixel circle at every handle. The handle whose key is the same object as the
     * model's direction is also filled.
     */
    protected void drawVertexMarkers(final AnnotationModel adapter, final SlideContext2 viewContext, final Graphics graphics) {
        final Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(Color.blue);
        g2d.setStroke(new BasicStroke(1.49f));
        final Annotation annotation = adapter.getAnnotation();
        for (Map.Entry entry : annotation.getShape().getHandles(viewContext.getImage().getSize()).entrySet()) {
            final MediaOrigin location = (MediaOrigin) entry.getValue();
            // draw a circle outline, filled if selected
            g2d.drawOval(location.getX() - 5, location.getY() - 5, 10, 10);
            if (entry.getKey() == adapter.getDirection()) {
                g2d.fillOval(location.getX() - 5, location.getY() - 5, 10, 10);
            }
        }
        g2d.dispose();
    }
}
