package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.PolyPointShape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

/**
 * Responsible for rendering multi-point annotations as filled dots.
 */
public class PolyPointRenderer extends AnnotationRenderer {
    public PolyPointRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    public void draw(final AnnotationModel model, final Graphics graphics, final SlideContext2 viewContext, final boolean showGuides, final boolean isPending) {
        final ImageSize size = viewContext.getImage().getSize();
        final Annotation annotation = model.getAnnotation();
        // The dot radius comes from the line width and is never below 1.
        final int radius = Math.max(annotation.getLineWidth(), 1);
        final Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // -1 means no highlight. Otherwise the whole component area is tinted, with no holes cut
        // for the dots.
        if (annotation.getHighlightColor() != -1) {
            final Color baseHighlightColor = new Color(annotation.getHighlightColor());
            // The opacity is the alpha channel and must be 0-255, or the Color constructor throws.
            final Color highlightColor = new Color(baseHighlightColor.getRed(),
                    baseHighlightColor.getGreen(),
                    baseHighlightColor.getBlue(),
                    annotation.getHighlightOpacity());
            final MediaScale realSize = viewContext.getSize();
            g2d.setPaint(highlightColor);
            g2d.fill(new Area(new Rectangle(realSize.getX(), realSize.getY(), realSize.getWidth(), realSize.getHeight()))); // this is the component size on the screen
        }
        g2d.setPaint(new Color(annotation.getLineColor()));
        for (Point2D.Double point : ((PolyPointShape)annotation.getShape()).getPoints()) {
            // Relative coordinates are scaled and then truncated, not rounded. Point (0.5,0.25) on
            // 800x600 with radius 2 gives a 4-pixel oval at (398,148).
            g2d.fillOval((int) (point.getX() * size.getWidth()) - radius, (int) (point.getY() * size.getHeight()) - radius, radius * 2, radius * 2);
        }
        // display vertices outside selection transform, if requested
        if (showGuides) {
            // This uses the original graphics; because of the override below, it draws no handle
            // circles.
            drawVertices(model, viewContext, graphics);
        }
        drawLabel(annotation, viewContext, graphics);
        g2d.dispose();
    }

    /**
     * Update to include some information about how many points have been collected so far.
     *
     * @param annotation the annotation of interest
     * @return the current title, followed by the point count
     */
    @Override
    protected String getTitleText(final Annotation annotation) {
        // Title "Cells" with 12 points gives "Cells (12)". The result is never empty, so it shows
        // whenever showTitle is set, and a null title prints as "null".
        return super.getTitleText(annotation) + " (" + ((PolyPointShape) annotation.getShape()).getPointCount() + ")";
    }

    /**
     * Turning this off removes the handle circles for multi-point shapes.
     */
    @Override
    protected void drawVertexMarkers(AnnotationModel model, SlideContext2 viewContext, Graphics graphics) {
        // no vertex markers are drawn for this shape
    }
}
