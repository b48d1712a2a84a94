/*
 * Tracks the stack item currently shown, built from two inputs: the head identifier in a parameter
 * model and an observable stack index. Both listeners funnel into refresh(). It rebuilds the item
 * only when the index instance or the head key differs from what the current item holds, and then
 * calls notifyChanged. The constructor subscribes and refreshes once, so getCurrent is valid
 * straight away. destroy unsubscribes before the base teardown.
 */
package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.BaseModel;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ObservableValue;
import viewer.display.MutableValueListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterListener;
import viewer.display.ParameterChange;

import com.quatetix.mscope.common.util.ObjectUtils;

class CurrentStack
    extends BaseModel
{
    private final ParameterModel<MediaStackParameter> parameters;
    private final ObservableValue<MediaStackIndex> stackSource;

    /**
     * Volatile, so getCurrent sees the latest item without locking. It starts as the EMPTY
     * sentinel, and refresh reads the media identifier through it on the first comparison.
     */
    private volatile StackItem currentItem =
        StackItem.EMPTY;

    /**
     * Compared by reference in refresh, so a new index instance always forces a rebuild even if it
     * equals the old one.
     */
    private volatile MediaStackIndex currentIndex =
        MediaStackIndex.EMPTY;

    CurrentStack(ParameterModel<MediaStackParameter> parameters,
                 ObservableValue<MediaStackIndex> stackSource)
    {
        this.parameters = parameters;
        this.stackSource = stackSource;

        parameters.addListener(parametersListener);
        stackSource.addListener(stackListener);

        refresh();
    }

    @Override
    public void destroy()
    {
        // The finally block makes super.destroy run even if removing a listener throws.
        try {
            parameters.removeListener(parametersListener);
            parametersListener = null;
            stackSource.removeListener(stackListener);
            stackListener = null;
        } finally {
            super.destroy();
        }
    }

    public StackItem getCurrent()
    {
        return currentItem;
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it.
     */
    private ParameterListener<MediaStackParameter> parametersListener =
        new ParameterListener<MediaStackParameter>() {
            @Override
            public void parameterChanged(ParameterModel<MediaStackParameter> parameterModel,
                                 ParameterChange<MediaStackParameter> change)
            {
                if (change.contains(MediaStackParameter.HEAD_PARAMETER)) {
                    refresh();
                }
            }
        };

    private void refresh()
    {
        final MediaIdentifier key = parameters.get(MediaStackParameter.HEAD_PARAMETER);
        final MediaStackIndex index = stackSource.getValue();

        // The head key is compared null-safely. Example: the index is unchanged but the head moves
        // from A to B, so the key test fails and the item is rebuilt. With both unchanged, nothing
        // happens.
        if (index != currentIndex || !ObjectUtils.equalsSafe(key,
                                               currentItem.getMedia().getLayer().getMediaIdentifier())) {
            currentIndex = index;
            // A source holding the EMPTY index gives StackItem.EMPTY; any other index is paired
            // with the head key.
            final StackItem newItem =
                stackSource.getValue() != MediaStackIndex.EMPTY
                    ? new SelectedStackItem(
                stackSource.getValue(), key)
                    : StackItem.EMPTY;

            // Each SelectedStackItem is a new object, so notification is skipped only when EMPTY
            // replaces EMPTY.
            if (currentItem != newItem) {
                currentItem = newItem;
                notifyChanged();
            }
        }
    }

    private MutableValueListener<MediaStackIndex> stackListener =
        new MutableValueListener<MediaStackIndex>() {
            @Override
            public void valueChanged(ObservableValue<MediaStackIndex> stackValue,
                                 MediaStackIndex index)
            {
                refresh();
            }
        };

    @Override
    public Object getValue()
    {
        return getCurrent();
    }
}
