/*
 * Defines the contract for a viewer component, combining action result, event listening and
 * lifecycle with factories for a presenter and for tasks, and provides NO_COMPONENT as a
 * do-nothing default.
 */
package com.quatetix.mscope.viewer.component;

import viewer.display.AnnotationLayer;
import viewer.display.ActionModifier;
import viewer.display.ListenerState;
import viewer.display.SlideItem;
import viewer.display.NamedDisplayContext;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

public interface ViewComponent extends ActionResult, ComponentEventListener, ComponentLifecycle  {

    /**
     * Shared placeholder that ignores every callback and returns ComponentAction.EMPTY and
     * ActionResult.NONE, so callers can hold it where no real component is selected instead of
     * holding null.
     */
    public static final ViewComponent NO_COMPONENT = new ViewComponent() {

        @Override
        public void onRelease() {
        }

        @Override
        public void deactivate() {

        }

        @Override
        public void onMediaSetChanged(MediaSetItem mediaSetItem) {

        }

        @Override
        public void onSlideChanged(AnnotationLayer slideModel) {

        }

        @Override
        public void onSlideDescribed(DisplayedSlideDescription description, MediaSetItem mediaSet) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public String getName() {
            return "nocomponent";
        }

        @Override
        public String getDescription() {
            return "No component";
        }

        @Override
        public ComponentAction createPresenter(NamedDisplayContext component) {
            return ComponentAction.EMPTY;
        }

        @Override
        public ActionResult createTask(ListenerState<SlideItem> channel) {
            return ActionResult.NONE;
        }

        @Override
        public ActionResult createNamedTask(String name, ActionModifier type) {
            return ActionResult.NONE;
        }

    };

    /**
     * Builds the action for the given named display context; the placeholder above answers with
     * ComponentAction.EMPTY.
     */
    public ComponentAction createPresenter(NamedDisplayContext component);

    ActionResult createTask(ListenerState<SlideItem> channel);

    ActionResult createNamedTask(String name, ActionModifier type);

}
