package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.text.NumberFormat;

/**
 * A superclass for drawing shapes which may be highlighted, filled and outlined.
 * <p/>
 * This implementation is closely associated with the <code>AnnotationModel</code> class.
 */
abstract class ShapeRenderer extends AnnotationRenderer {

    protected ShapeRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    /**
     * Draws the annotation.
     *
     * @param adapter      the adapter that manages the annotation model
     * @param graphics     the graphics context to be applied for drawing operations
     * @param viewContext  the current viewing context
     * @param selected     whether the vertices should be drawn
     * @param drawFill     whether the highlight and fill should be drawn
     */
    @Override
    public void draw(final AnnotationModel adapter, final Graphics graphics, final SlideContext2 viewContext, final boolean selected, final boolean drawFill) {
        // This copy carries the fill and outline. Handles and label are drawn on the original
        // graphics.
        final Graphics2D g2d = (Graphics2D) graphics.create();
        final Annotation annotation = adapter.getAnnotation();
        // The shape is built once and shared by the fill and the outline.
        final Shape shape = createShape(annotation, viewContext);
        // drawFill the background color, if anything worth noting is out there
        if (drawFill) {
            // The fill is painted before the outline so the border lies on top of it.
            drawFill(shape, annotation, viewContext, g2d);
        }
        // always draw the border
        drawOutline(shape, annotation, viewContext, g2d);
        // Handles and label come after the shape so they are drawn over it.
        if (selected) {
            drawVertices(adapter, viewContext, graphics);
        }
        drawLabel(annotation, viewContext, graphics);
        g2d.dispose();
    }

    /**
     * Draws the highlight and fill of the underlying shape.  If the shape should be highlighted, highlight everything
     * outside of the shape.  If the shape has a filled area, draw that before the edge.
     *
     * @param shape       the underlying shape
     * @param annotation the Annotation of interest
     * @param viewContext the viewing context
     * @param g2d         the graphics context to end up drawing on (can be a clone)
     */
    protected void drawFill(final Shape shape, final Annotation annotation, final SlideContext2 viewContext, final Graphics2D g2d) {
        // A colour value of -1 turns the highlight or fill off. Any other value is an RGB colour
        // whose alpha comes from the matching opacity.
        final boolean isHighlighted = !(annotation.getHighlightColor() == -1);
        final boolean isFilled = !(annotation.getFillColor() == -1);
        // highlighting the inverse of the annotation shape
        if (isHighlighted || isFilled) {
            // A separate copy keeps the paint changes away from the g2d used for the outline.
            final Graphics2D g2d2 = (Graphics2D) g2d.create();
            // The area includes any subclass transform, such as rotation, so the fill lines up
            // with the outline.
            final Area fillArea = toTransformedArea(shape, annotation.getShape(), viewContext.getImage().getSize());
            if (isHighlighted) {
                final Color baseHighlightColor = new Color(annotation.getHighlightColor());
                final Color highlightColor = new Color(baseHighlightColor.getRed(),
                        baseHighlightColor.getGreen(),
                        baseHighlightColor.getBlue(),
                        annotation.getHighlightOpacity());
                final MediaScale realSize = viewContext.getSize();
                // XOR with the component rectangle removes the shape from the rectangle, so the
                // tint covers everything outside the annotation.
                final Area highlightArea = new Area(new Rectangle(realSize.getX(), realSize.getY(), realSize.getWidth(), realSize.getHeight())); // this is the component size on the screen
                highlightArea.exclusiveOr(fillArea);
                g2d2.setPaint(highlightColor);
                g2d2.fill(highlightArea);
            }
            // Because XOR already removed the shape, the fill and highlight do not overlap inside
            // the component.
            if (isFilled) {
                final Color baseFillColor = new Color(annotation.getFillColor());
                // The fill opacity becomes the alpha channel, 0-255.
                final Color fillColor = new Color(baseFillColor.getRed(),
                        baseFillColor.getGreen(),
                        baseFillColor.getBlue(),
                        annotation.getFillOpacity());
                g2d2.setPaint(fillColor);
                g2d2.fill(fillArea);
            }
            g2d2.dispose();
        }
    }

    protected void drawOutline(final Shape shape, final Annotation annotation, final SlideContext2 viewContext, final Graphics2D g2d) {
        // prepareGraphics returns a new context, possibly rotated, which is disposed below.
        final Graphics2D g2d2 = prepareGraphics(g2d, annotation.getShape(), viewContext.getImage().getSize());
        g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The stroke width is the annotation's integer line width.
        g2d2.setStroke(new BasicStroke(annotation.getLineWidth()));
        g2d2.setPaint(new Color(annotation.getLineColor()));
        drawStroke(g2d2, shape);
        g2d2.dispose();
    }

    /**
     * Creates a copy of the graphics context.  Subclasses
     * may override to provide any necessary custom processing.
     *
     * @param graphics2D the graphics context to prepare
     * @param shape the annotation shape
     * @param size the pixel size
     * @return a copy of the graphics context
     */
    protected Graphics2D prepareGraphics(final Graphics2D graphics2D, final AnnotationShape shape, final ImageSize size) {
        // This must return a new context, because callers dispose what they receive.
        return (Graphics2D) graphics2D.create();
    }

    /**
     * Draws the outline of the shape.  Subclasses may wish to override to supply any special rendering
     * capabilities.
     *
     * @param g2d the graphics context to draw upon
     */
    protected void drawStroke(final Graphics2D g2d, final Shape shape) {
        // The default draws only the edge; FixPointRenderer also fills.
        g2d.draw(shape);
    }

    /**
     * Creates an Area based on the raw shape but including any scaling, rotation or other
     * transformations appropriate to the annotation being rendered.
     *
     * @param shape           the base shape
     * @param annotationShape the annotation shape
     * @param size            the pixel sizes
     * @return an area for the shape
     */
    protected Area toTransformedArea(final Shape shape, final AnnotationShape annotationShape, final ImageSize size) {
        // The shape is already in component coordinates, so no transform is added here.
        return new Area(shape);
    }

    /**
     * Creates a shape of the underlying image for the current annotation.
     *
     * @param annotation the annotation being rendered
     * @param viewContext the current viewing context
     * @return a shape
     */
    protected abstract Shape createShape(Annotation annotation, SlideContext2 viewContext);
}
