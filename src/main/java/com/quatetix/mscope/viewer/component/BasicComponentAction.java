package com.quatetix.mscope.viewer.component;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * A {@link ComponentAction} that holds registrations (an overlay, a drag handler, toggles ...) made on a named
 * display context and removes them when it is deactivated. It ignores the display's events unless a subclass
 * overrides them.
 */
public abstract class BasicComponentAction extends ChangeNotifier implements ComponentAction {

    /**
     * @param registrations the registrations that this part holds
     */
    protected BasicComponentAction(ActionResult... registrations) {
        for (ActionResult registration : registrations) {
            manage(registration);
        }
    }

    @Override
    public void onMediaSetChanged(MediaSetItem item) {
        // registrations do not depend on the media
    }

    @Override
    public void onSlideChanged(AnnotationLayer annotationLayer) {
        // registrations do not depend on the slide
    }

    @Override
    public void onSlideDescribed(DisplayedSlideDescription slideDescription, MediaSetItem item) {
        // registrations do not depend on the slide
    }

    @Override
    public void onStart() {
        // registrations are active from creation
    }

    @Override
    public void onStop() {
        // registrations stay until deactivation
    }

    /**
     * Removes the registrations, then runs {@link #onDestroy()}.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        onDestroy();
    }

    /**
     * Called after the registrations have been removed; releases what a subclass holds besides them.
     */
    protected void onDestroy() {
        // nothing held besides the registrations
    }
}
