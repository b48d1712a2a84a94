/*
 * Records where the user has looked. On each change of the painted slide position, it builds a
 * TraceShape for the current zoom level, unions in the shape already stored for that level and
 * writes the result back into traceArea. Updates happen only while tracingEnabled is true and both
 * the zoom threshold condition and the decoded, as-requested position condition hold. The listener
 * is attached in the constructor and removed by destroy.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.common.Destroyable;
import viewer.display.Holder;
import viewer.display.ObservableValue;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.StateSource;
import viewer.display.ValueListener;
import viewer.display.ZoomLevel;

import java.util.Arrays;
import java.util.List;

class TraceUpdater implements Destroyable {
    TraceUpdater(StateSource<ThumbnailTraceParameter> traceParameter,
                 ParameterModel<ThumbnailTraceStateParameter> stateParameter,
                 ObservableValue<PaintedImagePosition> slideSource,
                 Holder<RequestedImagePosition> slideInfoSource,
                 double threshold) {
        this.slideSource = slideSource;
        this.traceParameter = traceParameter;
        this.stateParameter = stateParameter;
        this.condition = new CompositeCondition(
                new TraceAreaCondition(slideSource, threshold),
                new TraceVisibilityCondition(slideSource, slideInfoSource));

        this.slideSource.addListener(listener);
    }

    @Override
    public void destroy() {
        slideSource.removeListener(listener);
        listener = null;
    }

    private void updateTraceShape() {
        final PaintedImagePosition position = slideSource.get();
        final float alpha = traceParameter.get(ThumbnailTraceParameter.alphaTransparency);
        final ZoomLevel level = position.getLayout().getZoom();
        final TraceShape shape = new TraceShape(position, alpha);

        // Merging in the previous shape keeps the history. Viewing region A and then region B at
        // the same level leaves A plus B stored, while other levels keep their own entries.
        if (traceParameter.contains(ThumbnailTraceParameter.traceArea, level)) {
            shape.addArea(traceParameter.getValue(
                    ThumbnailTraceParameter.traceArea,
                    level).getArea());
        }

        // put replaces this level's entry with the merged shape inside one transaction.
        traceParameter.update(new ParameterTransaction<ThumbnailTraceParameter>() {
            @Override
            public void apply(ParameterEditor<ThumbnailTraceParameter> it) {
                it.put(
                        ThumbnailTraceParameter.traceArea,
                        level,
                        shape);
            }
        });
    }

    private ValueListener<PaintedImagePosition> listener = new ValueListener<PaintedImagePosition>() {
        @Override
        public void valueChanged(ObservableValue<PaintedImagePosition> source,
                      PaintedImagePosition position) {
            // The state check comes first, so neither condition is evaluated while tracing is
            // disabled.
            if (stateParameter.get(ThumbnailTraceStateParameter.tracingEnabled)) {
                if (condition.isSatisfied()) {
                    updateTraceShape();
                }
            }
        }
    };

    private final ObservableValue<PaintedImagePosition> slideSource;
    private final CompositeCondition condition;
    private final StateSource<ThumbnailTraceParameter> traceParameter;
    private final ParameterModel<ThumbnailTraceStateParameter> stateParameter;

    static class CompositeCondition implements TraceCondition {
        public CompositeCondition(TraceCondition... conditions) {
            this.conditions = Arrays.asList(conditions);
        }

        /**
         * Stops at the first unsatisfied condition; with no conditions it returns true. Here the
         * zoom check runs before the decode and position check.
         */
        @Override
        public boolean isSatisfied() {
            for (TraceCondition condition : conditions) {
                if (!condition.isSatisfied())
                    return false;
            }
            return true;
        }

        private final List<TraceCondition> conditions;
    }

}
