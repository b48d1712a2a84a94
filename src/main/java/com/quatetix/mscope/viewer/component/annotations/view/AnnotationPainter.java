/*
 * Draws a slide's annotations onto an AWT Graphics by handing each one to a renderer chosen by the
 * runtime class of its shape. The constructor fills a class-name keyed table once and shares the
 * two number formats with every renderer. paint then filters the collection, works out whether
 * exactly one annotation got past the filter, and calls draw on the matching renderer with that
 * flag and a per-annotation detail flag. The renderer table is the only state and is not changed
 * after construction.
 */
package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.AnnotationDrawable;
import viewer.display.ArrowLineRenderer;
import viewer.display.Filter;
import viewer.display.FixArrowRenderer;
import viewer.display.FixPointRenderer;
import viewer.display.OvalRenderer;
import viewer.display.PointRenderer;
import viewer.display.PolygonPainter;
import viewer.display.PolylinePainter;
import viewer.display.PolyPointRenderer;
import viewer.display.RectangleShapePainter;
import viewer.display.SlideContext2;
import viewer.display.TapePainter;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.Arrow;
import com.quatetix.mscope.common.media.annotation.CountingShape;
import com.quatetix.mscope.common.media.annotation.FixArrowShape;
import com.quatetix.mscope.common.media.annotation.FixPointShape;
import com.quatetix.mscope.common.media.annotation.Oval;
import com.quatetix.mscope.common.media.annotation.Point;
import com.quatetix.mscope.common.media.annotation.Polygon;
import com.quatetix.mscope.common.media.annotation.Polyline;
import com.quatetix.mscope.common.media.annotation.Rectangle;
import com.quatetix.mscope.common.media.annotation.Tape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class for drawing annotations.
 *
 */
public class AnnotationPainter
{
    /** Logger for this class. */
    static final Logger logger = Logger.getLogger(AnnotationPainter.class);
    /** table of renderers for drawing different shapes. */
    private final Map<String, AnnotationDrawable> renderers = new HashMap<String, AnnotationDrawable>();

    /**
     * Constructor.
     * @param pointDecimalFormat the format used for printing points.
     * @param scalarDecimalFormat the format used for printing scalars.
     */
    public AnnotationPainter(final NumberFormat pointDecimalFormat, final NumberFormat scalarDecimalFormat)
    {
        // Keys are fully qualified class names, and paint looks them up with
        // shape.getClass().getName(), so a renderer only serves that exact class and not its
        // subclasses. Each renderer gets the same pair of formats that was passed to the
        // constructor.
        renderers.put(Rectangle.class.getName(), new RectangleShapePainter(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(Oval.class.getName(), new OvalRenderer(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(Arrow.class.getName(), new ArrowLineRenderer(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(FixArrowShape.class.getName(), new FixArrowRenderer(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(Point.class.getName(), new PointRenderer(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(FixPointShape.class.getName(), new FixPointRenderer(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(Tape.class.getName(), new TapePainter(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(Polygon.class.getName(), new PolygonPainter(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(Polyline.class.getName(), new PolylinePainter(pointDecimalFormat, scalarDecimalFormat));
        renderers.put(CountingShape.class.getName(), new PolyPointRenderer(pointDecimalFormat, scalarDecimalFormat));
    }

    /**
     * Paint the annotational information for the current slide.
     *
     * @param annotationModels annotations from current slide.
     * @param graphics used for drawing annotations on.
     * @param slideContext stores slide information for drawing.
     * @param inTear is true, draw annotation detail.
     * @param filter for annotation shapes.
     **/
    public void paint(final AnnotationModelCollection annotationModels,
                      final Graphics graphics,
                      final SlideContext2 slideContext,
                      final boolean inTear,
                      final Filter<AnnotationModel, Boolean> filter)
    {
        final List<AnnotationModel> annotations = new ArrayList<AnnotationModel>();
        // A null collection draws nothing, and the empty list built above is simply dropped.
        if (annotationModels == null) {
            return;
        }
        for (final AnnotationModel am : annotationModels) {
            // The filter decides membership before any counting, so annotations it hides never
            // affect the single-annotation flag below.
            if (filter.isVisible(am)) {
                annotations.add(am);
            }
        }
        if (annotations.size() > 0) {
            // This is counted on the filtered list, not on what is finally drawn. With five models
            // of which the filter passes one, justOne is true even if that one later fails
            // isAnyVisible.
            final boolean justOne = annotations.size() == 1;
            for (final AnnotationModel am : annotations) {
                // Null entries and models with nothing visible are skipped without drawing or
                // logging.
                if (am != null && am.isAnyVisible()) {
                    // Detail is drawn only in tear mode and only for selected annotations; an
                    // unselected annotation in tear mode is drawn plain.
                    final boolean doDetail = inTear && am.isSelected();
                    final Annotation a = am.getAnnotation();
                    if (a != null) {
                        final AnnotationShape shape = a.getShape();
                        // The renderer is picked by the shape's runtime class name, which must
                        // match one of the keys set in the constructor.
                        renderers.get(shape.getClass().getName())
                            .draw(am, graphics, slideContext, doDetail, justOne);
                    } else {
                        // A model without an annotation is logged at warn level and skipped, and
                        // drawing goes on with the next model.
                        logger.warn("Invalid annotation: " + am);
                    }
                }
            }
        }
    }
}
