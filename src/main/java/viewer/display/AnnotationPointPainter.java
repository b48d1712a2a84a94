/*
 * Draws a marker for every point of a poly-point annotation onto a private copy of the graphics
 * context. Each point's coordinates are multiplied by the displayed image's width and height, so
 * they are treated as fractions of the image. All markers use green with a one-pixel stroke; the
 * point equal to the model's anchor is filled and every other point is outlined.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.annotation.PolyPointShape;
import com.quatetix.mscope.viewer.component.annotations.model.PolyPointAnnotationModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class AnnotationPointPainter {

    static void paintPoints(PolyPointAnnotationModel annotationModel,
            SlideContext2 slideContext, Graphics g) {
        // A copy is used so that the stroke and paint set below don't change the caller's
        // Graphics; the copy is released by dispose at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        ImageSize displaySize = slideContext.getImage().getSize();
        g2d.setStroke(new BasicStroke(1));
        g2d.setPaint(Color.GREEN);
        Point2D.Double anchorPoint = annotationModel.getAnchorPoint();
        for (Point2D.Double point : ((PolyPointShape) annotationModel.getAnnotation()
                .getShape()).getPoints()) {
            // the anchor point is drawn filled, all other points as outlines
            if (point.equals(anchorPoint)) {
                // Centres a 10x10 oval on the scaled point: x 0.25 on an 800-pixel-wide image
                // rounds to 200, so the oval spans 195 to 205.
                g2d.fillOval((int) Math.round(point.x
                        * displaySize.getWidth()) - 5, (int) Math.round(point.y
                                * displaySize.getHeight()) - 5, 10, 10);
            } else {
                g2d.drawOval((int) Math.round(point.x
                        * displaySize.getWidth()) - 5, (int) Math.round(point.y
                                * displaySize.getHeight()) - 5, 10, 10);
            }
        }
        g2d.dispose();
    }

}
