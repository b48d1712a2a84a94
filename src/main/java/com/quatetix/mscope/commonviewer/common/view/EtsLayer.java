package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

/**
 * A view model that is shown or hidden (an overlay layer of the image display, a window); the listeners are told
 * when it is shown or hidden and when its content changes.
 */
public abstract class EtsLayer extends AbstractViewModel implements ViewElement {

    private volatile boolean visible;

    public boolean isVisible() {
        return visible;
    }

    /**
     * Shows or hides the view; the listeners are told when that changes it.
     */
    public void setVisible(boolean value) {
        if (visible != value) {
            visible = value;
            fireChange(NewModelChangeEventType.CHANGED);
        }
    }

    @Override
    public void setActive(boolean active) {
        setVisible(active);
    }

    @Override
    public boolean isActive() {
        return isVisible();
    }

    /**
     * Applies the visibility again (a subclass may refuse to be shown) and tells the listeners that the content
     * changed.
     */
    protected void refreshState() {
        setVisible(isVisible());
        fireChange(NewModelChangeEventType.CHANGED);
    }

    /**
     * Tells the listeners that the view changed in the given ways.
     */
    protected void fireChange(NewModelChangeEventType... types) {
        fireEvent(new ModelEvent2(this, types));
    }
}
