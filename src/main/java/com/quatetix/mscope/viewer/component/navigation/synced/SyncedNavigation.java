/*
 * Assembles the sync feature from tracked parts. A ContextSyncFilter over the given grid of images
 * serves as the action modifier. The SyncController receives that modifier, and a
 * SyncStateListener turns controller changes into a toggle state. The continuous and one-shot sync
 * actions share both the controller and the modifier. Because the same modifier instance goes to
 * the controller, a change in the grid reaches the controller's modifier listener as well as the
 * actions.
 */
package com.quatetix.mscope.viewer.component.navigation.synced;

import viewer.display.ActionModifier;
import viewer.display.ActionStateBase;
import viewer.display.BaseModel;
import viewer.display.Cell;
import viewer.display.ChangeListener3;
import viewer.display.ObservableValue;
import viewer.display.StateSource;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import viewer.display.Action2;
import viewer.display.ActionContext;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.util.Iterator;

/**
 * A {@link SyncedNavigation} controls synchronization of navigation parameters between images.  This
 * includes the buttons for turning sync on/off and for syncing once.
 */
public class SyncedNavigation extends ButtonFactory
{
    private final SyncController controller;

    private final Action2 syncOnceAction;
    private final SyncAction syncAction;
    private final SyncStateListener syncStateListener;

    public SyncedNavigation(
        ValueSource2<Boolean> syncLayoutEnabled,
        ObservableValue<Cell> activeImage,
        ObservableValue<CellGrid> engagingImages
    )
    {
        ActionModifier modifier = track(new ContextSyncFilter(engagingImages));

        // The controller is built before the listener and the actions because each of them takes
        // it.
        this.controller = track(new SyncController(syncLayoutEnabled, activeImage, modifier));
        this.syncStateListener = track(new SyncStateListener(controller));
        this.syncAction = track(new SyncAction(controller, modifier));
        this.syncOnceAction = track(new SyncOnceAction(controller, modifier));
    }

    public ActionResult createButtons(ToolBarListener listener)
    {
        // Both toolbar registrations are combined into one result; the toggle reads its state from
        // syncStateListener.
        return new ActionResult.CompositeSubscription(
            listener.addToggleAction("sync", syncAction, syncStateListener),
            listener.addAction("synconce", syncOnceAction)
        );
    }

    public ActionResult registerNavigation(StateSource<NavigationParameter> navigation, Cell image)
    {
        return controller.register(navigation, image);
    }

    /**
     * Exposes the controller's sync flag as a model value and re-notifies its own observers on
     * every controller change.
     */
    private static class SyncStateListener extends BaseModel implements ChangeListener3<SyncController>
    {
        private final SyncController controller;

        private SyncStateListener(SyncController controller)
        {
            this.controller = controller;

            controller.addListener(this);
        }

        @Override
        public void destroy()
        {
            // The finally block runs the base cleanup even if removing the listener throws.
            try
            {
                controller.removeListener(this);
            }
            finally
            {
                super.destroy();
            }
        }

        public Boolean isSynced()
        {
            return controller.isSyncActive();
        }

        @Override
        public void onChange(SyncController source)
        {
            notifyChanged();
        }

        @Override
        public Object getValue()
        {
            return isSynced();
        }
    }

    private static class ContextSyncFilter extends ActionStateBase implements ValueListener<CellGrid>
    {
        private final ObservableValue<CellGrid> contextSource;

        private ContextSyncFilter(ObservableValue<CellGrid> contextSource)
        {
            this.contextSource = contextSource;

            contextSource.addListener(this);
        }

        @Override
        public void destroy()
        {
            try
            {
                contextSource.removeListener(this);
            }
            finally
            {
                super.destroy();
            }
        }

        // enabled only while the grid holds at most one cell
        @Override
        public boolean isEnabled(ActionContext context, String modifier)
        {
            CellGrid cellContext = contextSource.getValue();

            // Checks with the iterator instead of counting: no cell returns true, one cell returns
            // true, and a second cell returns false.
            Iterator<Cell> cellIter = cellContext.iterator();

            if (cellIter.hasNext())
            {
                cellIter.next();

                return !cellIter.hasNext();
            }

            return true;
        }

        /**
         * Any change of the grid fires a state change, so listeners of this modifier, the
         * controller among them, re-evaluate.
         */
        @Override
        public void valueChanged(ObservableValue<CellGrid> source, CellGrid contextData)
        {
            fireStateChanged();
        }
    }
}
