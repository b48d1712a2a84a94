/*
 * Pushes the stack head into an action group. Whenever the head parameter or the stack index
 * changes, it looks up the head in the current index. If the lookup succeeds, it performs the
 * action with that media's layer. The constructor subscribes and syncs once, so a head already set
 * is applied immediately. destroy unsubscribes both listeners.
 */
package com.quatetix.mscope.viewer.component.mediastack;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MutableValueListener;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSet;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

class SelectionSync
    implements Destroyable
{
    private final ParameterModel<MediaStackParameter> parameters;
    private final ObservableValue<MediaStackIndex> stackSource;
    private final ActionGroup<AnnotationLayer> actionSink;

    SelectionSync(ParameterModel<MediaStackParameter> parameters,
                  ObservableValue<MediaStackIndex> stackSource,
                  ActionGroup<AnnotationLayer> actionSink)
    {
        this.parameters = parameters;
        this.stackSource = stackSource;
        this.actionSink = actionSink;

        parameters.addListener(parametersListener);
        stackSource.addListener(stackListener);
        syncSelection();
    }

    @Override
    public void destroy()
    {
        // Each listener field is nulled after removal, so this object no longer holds references
        // to them.
        stackSource.removeListener(  stackListener);
        stackListener = null;
        parameters.removeListener(parametersListener);
        parametersListener = null;
    }

    private void syncSelection()
    {
        final MediaIdentifier key = parameters.get(MediaStackParameter.HEAD_PARAMETER);
        // findMedia returns MediaSet.EMPTY for an unknown key or a non-composite index. The check
        // below then skips the action.
        final MediaSet item =
            stackSource.getValue().findMedia(key);

        if (item != MediaSet.EMPTY) {
            // The "system" tag goes with every action sent from here.
            actionSink.perform(item.getLayer(),
                               "system");
        }
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * constructor registers them.
     */
    private ParameterListener<MediaStackParameter> parametersListener =
        new ParameterListener<MediaStackParameter>() {
            @Override
            public void parameterChanged(ParameterModel<MediaStackParameter> parameterModel,
                                 ParameterChange<MediaStackParameter> change)
            {
                // Changes to other parameters are ignored.
                if (change.contains(MediaStackParameter.HEAD_PARAMETER)) {
                    syncSelection();
                }
            }
        };
    private MutableValueListener<MediaStackIndex> stackListener =
        new MutableValueListener<MediaStackIndex>() {
            @Override
            public void valueChanged(ObservableValue<MediaStackIndex> stackValue,
                                 MediaStackIndex index)
            {
                // Any new index value resyncs, even when the head is unchanged.
                syncSelection();
            }
        };
}
