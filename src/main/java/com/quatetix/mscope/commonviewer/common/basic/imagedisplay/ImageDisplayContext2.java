package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import viewer.display.ActionStateBase;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

/**
 * The condition "an image is displayed": actions attached to it are enabled only while the display shows an
 * image, and their listeners are told when that changes.
 */
public class ImageDisplayContext2 extends ActionStateBase {

    private final ObservableValue<InteractiveImageDisplayContext.State> state;

    private final ValueListener<InteractiveImageDisplayContext.State> stateListener =
        new ValueListener<InteractiveImageDisplayContext.State>() {
            @Override
            public void valueChanged(ObservableValue<InteractiveImageDisplayContext.State> source,
                                     InteractiveImageDisplayContext.State newValue) {
                fireStateChanged();
            }
        };

    public ImageDisplayContext2(ObservableValue<InteractiveImageDisplayContext.State> state) {
        this.state = state;
        state.addListener(stateListener);
    }

    @Override
    public boolean isEnabled() {
        InteractiveImageDisplayContext.State current = state.getValue();
        return current != null && current != InteractiveImageDisplayContext.State.NO_IMAGE;
    }

    @Override
    public void destroy() {
        state.removeListener(stateListener);
        super.destroy();
    }
}
