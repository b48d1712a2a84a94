/*
 * Draws the recorded trace areas as a translucent overlay on the image. It fires a change to its
 * overlay listeners whenever the trace parameters or the state change. paint draws only while
 * traceVisible is true, taking color and alpha from the first recorded shape and filling the union
 * of every shape's area, scaled by the image size. The constructor registers the renderer on both
 * models, so destroy must be called to detach it.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import viewer.display.ImageOverlay;
import viewer.display.ParameterEntry;
import viewer.display.Listener;
import viewer.display.ObserverList;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.SlideContext2;
import viewer.display.ZoomLevel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

class TraceMaskRenderer implements ImageOverlay, ParameterListener<ThumbnailTraceParameter>,
        Destroyable {

    TraceMaskRenderer(ParameterModel<ThumbnailTraceParameter> traceParameter,
            ParameterModel<ThumbnailTraceStateParameter> stateParameter) {
        this.traceParameter = traceParameter;
        this.stateParameter = stateParameter;

        this.traceParameter.addListener(this);
        this.stateParameter.addListener(this.stateListener);
    }

    @Override
    public void destroy() {
        this.traceParameter.removeListener(this);
        this.stateParameter.removeListener(this.stateListener);
        this.stateListener = null;
    }

    @Override
    public void paint(Graphics2D g, Graphics2D annotationG, Graphics2D areaG,
            SlideContext2 imageInfo) {
        boolean tracingVisible = this.stateParameter.get(ThumbnailTraceStateParameter.traceVisible);
        if (tracingVisible) {
            ImageSize screenResolution = imageInfo.getImage()
                    .getSize();

            Iterable<ParameterEntry<ZoomLevel, TraceShape>> traceShapes = this.traceParameter.getEntries(ThumbnailTraceParameter.traceArea);
            TraceShape mergedArea = mergeTraceShapes(traceShapes);
            if (mergedArea != null) {
                Color areaColor = mergedArea.getColor();
                float alpha = mergedArea.getAlpha();
                // Painting happens on a copy that is then disposed, so the color and composite set
                // here never reach g.
                Graphics2D traceG = (Graphics2D) g.create();
                traceG.setColor(areaColor);
                traceG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                // The union is built over all shapes, then scaled by the image width and height.
                // For example, a point at x 0.25 on an 800-pixel-wide image lands at x 200.
                traceG.fill(mergeAreas(traceShapes)
                        .createTransformedArea(AffineTransform.getScaleInstance(screenResolution.getWidth(),
                        screenResolution.getHeight())));
                traceG.dispose();
            }
        }
    }

    /**
     * Returns the ID
     * <p/>
     * Returns "tracemask".
     */
    @Override
    public String getId() {
        return "tracemask";
    }

    /**
     * Returns the value of the first entry only, or null when there are none. The result supplies
     * color and alpha, and the null check skips painting when nothing has been recorded.
     */
    private TraceShape mergeTraceShapes(Iterable<ParameterEntry<ZoomLevel, TraceShape>> traceShapes) {
        TraceShape mergedArea = null;
        for (ParameterEntry<ZoomLevel, TraceShape> area : traceShapes) {
            if (mergedArea == null) {
                mergedArea = area.value;
            }
        }
        return mergedArea;
    }

    /**
     * Unions the area of every entry, one per zoom level, into a new Area. Area.add leaves the
     * shapes' own areas untouched.
     */
    private Area mergeAreas(Iterable<ParameterEntry<ZoomLevel, TraceShape>> traceShapes) {
        Area mergedArea = new Area();
        for (ParameterEntry<ZoomLevel, TraceShape> area : traceShapes) {
            mergedArea.add(area.value.getArea());
        }
        return mergedArea;
    }

    @Override
    public void parameterChanged(ParameterModel<ThumbnailTraceParameter> source,
            ParameterChange<ThumbnailTraceParameter> change) {
        // Any trace parameter change, including alpha, triggers a notification, whether or not the
        // trace is visible.
        listeners.fireChanged(this);
    }

    @Override
    public void addListener(Listener<ImageOverlay> l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(Listener<ImageOverlay> l) {
        listeners.remove(l);
    }

    private final ObserverList<ImageOverlay> listeners = new ObserverList<ImageOverlay>();
    private ParameterModel<ThumbnailTraceParameter> traceParameter;
    private final ParameterModel<ThumbnailTraceStateParameter> stateParameter;

    private ParameterListener<ThumbnailTraceStateParameter> stateListener = new ParameterListener<ThumbnailTraceStateParameter>() {
        @Override
        public void parameterChanged(ParameterModel<ThumbnailTraceStateParameter> source,
                ParameterChange<ThumbnailTraceStateParameter> change) {
            // State changes such as toggling traceVisible also notify, so showing or hiding takes
            // effect.
            listeners.fireChanged(TraceMaskRenderer.this);
        }
    };
}
