/*
 * Implements the per-slide view model on top of the action handler and property tables that
 * SlideContext exposes. Every action request is forwarded to the handler with this instance as the
 * slide. Every observable value is looked up in the matching per-slide table, with this instance
 * as the key. Subclasses only supply the handler and the tables, and both are fetched again on
 * each call.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

public abstract class AbstractActionContext implements SlideContext {

    /**
     * This is the instance typed as SlideViewModel. It is passed as the slide to the handler and
     * used as the key into each property table.
     */
    private final SlideViewModel self = this;

    protected AbstractActionContext() {
    }

    @Override
    public final Action2 createMenuItem(final ActionContext<?> request) {
        return getActionHandler().createMenuItem(request, self);
    }

    @Override
    public final <T> ActionGroup<T> createValueControl(GenericActionContext<T, ?> request) {
        return getActionHandler().createValueControl(request, self);
    }

    @Override
    public ActionResult createButton(final ActionState state) {
        // Only Action2 and ActionGroup states are registered. Any other state, including null,
        // throws IllegalArgumentException before anything is registered.
        if (state instanceof Action2) {
            getActionHandler().registerAction((Action2) state, self);
        } else {
            if (state instanceof ActionGroup) {
                getActionHandler().registerActionGroup((ActionGroup) state, self);
            } else {
                throw new IllegalArgumentException();
            }
        }
        // Deactivating the result unregisters the same state for this slide, using the handler
        // returned at that later time.
        return new ActionResult() {
            @Override
            public void deactivate() {
                getActionHandler().unregisterAction(state, self);
            }
        };
    }

    @Override
    public ObservableValue<MediaSetItem> getMediaSets() {
        return getMediaSets2().get(self);
    }
    
    @Override
    public ObservableValue<DisplayedSlideDescription> getSlideDescriptions() {
        return getSlideDescriptions2().get(self);
    }

    @Override
    public ObservableValue<PaintedImagePosition> getImages() {
        return getImageSources().get(self);
    }

    @Override
    public ObservableValue<DisplayState> getStatusMessages() {
        return getSlideAttributes().get(self);
    }

    @Override
    public ObservableValue<SlideSetSnapshot> getInteractions() {
        return getSlideStates().get(self);
    }
}
