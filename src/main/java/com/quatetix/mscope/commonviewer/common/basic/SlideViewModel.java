/*
 * Describes the slide viewer's view model as a display component. It exposes its changing state as
 * observable values and its events through two buses. It can also build controls that are bound to
 * action objects.
 */
package com.quatetix.mscope.commonviewer.common.basic;

import viewer.display.DisplayComponent;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideSetSnapshot;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import viewer.display.ActionContext;
import viewer.display.GenericActionContext;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;

/**
 * Slide viewer view model.
 */
public interface SlideViewModel extends DisplayComponent {
    ObservableValue<MediaSetItem> getMediaSets();

    ObservableValue<DisplayedSlideDescription> getSlideDescriptions();

    ObservableValue<PaintedImagePosition> getImages();

    ObservableValue<DisplayState> getStatusMessages();

    ObservableValue<SlideSetSnapshot> getInteractions();

    EventBus getActionEvents();

    MessageBus getMessageEvents();

    /**
     * Each factory takes an action object and returns the control the model builds for it. The
     * generic value-control variant keeps the value type T of its context in the returned group.
     */
    ActionResult createButton(ActionState action);

    Action2 createMenuItem(ActionContext<?> action);

    <T> ActionGroup<T> createValueControl(GenericActionContext<T, ?> action);
}
