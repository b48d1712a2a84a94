/*
 * Declares the keys of the viewer's global actions, and in create builds the ActionSet that binds
 * each key to its handler. Each constant has a context object: plain actions use
 * SimpleActionContext, and actions that take an argument use EnumGenericContext typed with that
 * argument. create wires the handlers to the shared parameter store, viewer pool, cell grid,
 * components and media set holder. Helpers that keep listeners are tracked in a ButtonFactory,
 * which is handed to the set as its first argument. The nested classes compute enabled state, one
 * from the current grid size and one from whether the media set has entries.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import viewer.display.ActionBase;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.ActionStateBase;
import viewer.display.ActionContext;
import viewer.display.ComponentProvider;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.ItemGroup;
import viewer.display.ItemGroupAction;
import viewer.display.LayoutChanger;
import viewer.display.MediaSetHolder;
import viewer.display.ObservableValue;
import viewer.display.ParameterActionBase;
import viewer.display.ParameterDefaultAction;
import viewer.display.ParameterModel;
import viewer.display.ParameterValueAction;
import viewer.display.StateSaver;
import viewer.display.StateSource;
import viewer.display.SimpleActionContext;
import viewer.display.EnumGenericContext;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;
import viewer.display.MediaSetSource;
import viewer.display.ViewerPool;
import viewer.display.ViewerResizer;
import viewer.display.ViewerStateDeserializer;
import viewer.display.WindowedViewContext;

import javax.swing.JComponent;

/**
 * Identifies all global actions used by the {@link ViewerController} class.
 */
public enum ViewerAction
{
    TOGGLE_TOOLBAR,
    TOGGLE_STATUSBAR,
    RESIZE_VIEWPORT_GRID,
    RESIZE_1X1_VIEWPORT_GRID,
    TOGGLE_1X2_VIEWPORT_GRID,
    TOGGLE_2X1_VIEWPORT_GRID,
    TOGGLE_2X2_VIEWPORT_GRID,
    SET_ACTIVE_VIEWPORT,
    TOGGLE_LEFT_SIDEBAR,
    SERIALIZE_TO,
    DESERIALIZE,
    SWITCH_TO_VIEWER_TAB,
    SWITCH_TO_TAB;

    /**
     * The generic contexts (resizeViewportGrid, setActiveViewport, serializeTo, deserialize,
     * switchToTab) carry a typed argument. For example, switchToTab carries a String tab key,
     * which create pairs with activeTabKey.
     */
    public static final ActionContext<ViewerAction> toggleStatusbar = new SimpleActionContext<>(TOGGLE_STATUSBAR);
    public static final ActionContext<ViewerAction> toggleToolbar = new SimpleActionContext<>(TOGGLE_TOOLBAR);
    public static final GenericActionContext<MediaType2, ViewerAction> resizeViewportGrid = new EnumGenericContext<>(ViewerAction.RESIZE_VIEWPORT_GRID);
    public static final ActionContext<ViewerAction> resize1x1ViewportGrid = new SimpleActionContext<>(RESIZE_1X1_VIEWPORT_GRID);
    public static final ActionContext<ViewerAction> toggle1x2ViewportGrid = new SimpleActionContext<>(TOGGLE_1X2_VIEWPORT_GRID);
    public static final ActionContext<ViewerAction> toggle2x1ViewportGrid = new SimpleActionContext<>(TOGGLE_2X1_VIEWPORT_GRID);
    public static final ActionContext<ViewerAction> toggle2x2ViewportGrid = new SimpleActionContext<>(TOGGLE_2X2_VIEWPORT_GRID);
    public static final GenericActionContext<WindowedViewContext, ViewerAction> setActiveViewport = new EnumGenericContext<>(SET_ACTIVE_VIEWPORT);
    public static final ActionContext<ViewerAction> toggleLeftSidebar = new SimpleActionContext<>(TOGGLE_LEFT_SIDEBAR);
    /**
     * serializeTo is typed with a ValueHolder of ApplicationState and paired with StateSaver in
     * create, while deserialize takes an ApplicationState directly and is paired with
     * ViewerStateDeserializer.
     */
    public static final GenericActionContext<ValueHolder<ApplicationState>, ViewerAction> serializeTo = new EnumGenericContext<>(SERIALIZE_TO);
    public static final GenericActionContext<ApplicationState, ViewerAction> deserialize = new EnumGenericContext<>(DESERIALIZE);
    public static final ActionContext<ViewerAction> switchToViewerTab = new SimpleActionContext<>(SWITCH_TO_VIEWER_TAB);
    public static final GenericActionContext<String, ViewerAction> switchToTab = new EnumGenericContext<>(SWITCH_TO_TAB);

    /**
     * Only resize1x1ViewportGrid gets a ViewportGridMatcher, so it is disabled while the grid is
     * already 1x1. The 1x2, 2x1 and 2x2 actions get no enabled-state helper here.
     */
    public static ActionSet<ViewerAction> create(StateSource<ViewerParameter> parameters,
                                                 ItemGroup group,
                                                 ViewerPool<viewer.display.ViewerController> viewers,
                                                 ValueSource2<CellGrid> cellGrid,
                                                 ComponentProvider<com.quatetix.mscope.viewer.component.ViewerComponent> components,
                                                 ObservableValue<MediaSetHolder> mediaSetHolder,
                                                 com.quatetix.mscope.commonviewer.common.actionng.ActionGroup<MediaSetSource> actionGroup,
                                                 EventBus eventBus,
                                                 JComponent toolbar,
                                                 JComponent statusbar)
    {
        // Every helper passed through disposables.track is collected here, and the same
        // ButtonFactory goes into the set as its first argument.
        ButtonFactory disposables = new ButtonFactory();

        // Created once and attached only to serializeTo. Its isEnabled follows whether the media
        // set holder has entries.
        final ActionModifier sidebarModifier = disposables.track(new SidebarStateListener(mediaSetHolder));
        // Kept in a local because it is both registered in the set and handed to
        // ViewerStateDeserializer, so both use the same resize handler.
        final GenericActionGroup resizeGroup = new GenericActionGroup<>(resizeViewportGrid, new ViewerResizer(parameters, viewers));

        return new ActionSet<>(
                disposables,
                resizeGroup,
                new ActionBase<>(resize1x1ViewportGrid,
                                 new LayoutChanger(1,1, parameters, viewers),
                                 disposables.track(new ViewportGridMatcher(1,1,parameters))),
                new ActionBase<>(toggle1x2ViewportGrid,
                                 new LayoutChanger(1,2, parameters, viewers)),
                new ActionBase<>(toggle2x1ViewportGrid,
                                 new LayoutChanger(2,1, parameters, viewers)),
                new ActionBase<>(toggle2x2ViewportGrid,
                                 new LayoutChanger(2,2, parameters, viewers)),
                new ActionView<>(toggleToolbar, new com.quatetix.mscope.commonviewer.common.view.ComponentViews.ComponentViewAdapter(toolbar)),
                new ActionView<>(toggleStatusbar, new com.quatetix.mscope.commonviewer.common.view.ComponentViews.ComponentViewAdapter(statusbar)),
                new ActionView<>(toggleLeftSidebar, group,
                                 disposables.track(new ItemGroupAction<ItemGroup>(group) {
                                     // The context and instanceKey are ignored: the left sidebar
                                     // toggle is enabled exactly when group.hasEnabledItem() is
                                     // true.
                                     @Override
                                     public boolean isEnabled(ActionContext context, String instanceKey)
                                     {
                                         return group.hasEnabledItem();
                                     }
                                 })),
                new GenericActionGroup<>(setActiveViewport, new ParameterValueAction(ViewerParameter.activeViewportKey, parameters)),
                new GenericActionGroup<>(serializeTo, new StateSaver(mediaSetHolder, cellGrid, components), sidebarModifier),
                new GenericActionGroup<>(deserialize,
                                         new ViewerStateDeserializer(mediaSetHolder,
                                                                    cellGrid,
                                                                    components,
                                                                    actionGroup,
                                                                    resizeGroup,
                                                                    eventBus)),
                new ActionBase<>(switchToViewerTab, new ParameterDefaultAction(ViewerParameter.activeTabKey, "viewer", parameters)),
                new GenericActionGroup<>(switchToTab, new ParameterValueAction(ViewerParameter.activeTabKey, parameters))
        );
    }

    /**
     * Enabled unless the viewport grid already has the given number of rows and columns (resizing to it would
     * change nothing).
     */
    static class ViewportGridMatcher extends ParameterActionBase<ViewerParameter>
    {
        private final int columns;
        private final int rows;

        /**
         * The superclass receives the parameter model and viewportGridKey, and the parameter order
         * here is (rows, columns).
         */
        ViewportGridMatcher(int rows, int columns, ParameterModel<ViewerParameter> parameters) {
            super(parameters, ViewerParameter.viewportGridKey);
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public boolean isEnabled(ActionContext context, String instanceKey)
        {
            // Enabled if either dimension differs. With a (1,1) matcher and a 2x2 grid, 2 != 1, so
            // it returns true. With a 1x1 grid both sides compare equal, so it returns false.
            DetailedCellGrid grid = parameters.get(ViewerParameter.viewportGridKey);
            return grid.getColumnCount() != columns || grid.getRowCount() != rows;
        }
    }

    /**
     * Exposes "the media set holder has entries" as an enabled state, and fires a state change
     * only when that flag flips.
     */
    static class SidebarStateListener extends ActionStateBase implements ValueListener<MediaSetHolder>
    {
        private final ObservableValue<MediaSetHolder> source;
        /**
         * volatile, so a write in valueChanged is visible to isEnabled on another thread. It
         * starts false and is not read from the source in the constructor, so it stays false until
         * the first change notification.
         */
        private volatile boolean sidebarVisible;

        SidebarStateListener(ObservableValue<MediaSetHolder> source)
        {
            this.source = source;
            // The listener is registered during construction, and destroy removes it.
            source.addListener(this);
        }

        @Override
        public void destroy()
        {
            // The try/finally makes sure super.destroy still runs if removing the listener throws.
            try {
                source.removeListener(this);
            } finally {
                super.destroy();
            }
        }

        @Override
        protected boolean isEnabled(final ActionContext context, final String instanceKey)
        {
            return sidebarVisible;
        }

        @Override
        public void valueChanged(ObservableValue<MediaSetHolder> value, MediaSetHolder data) {
            // Reads source.getValue() rather than the data argument. Only a false/true transition
            // fires, so repeated notifications with the same entry state stay silent.
            boolean visible = source.getValue().hasEntries();
            if (sidebarVisible != visible) {
                sidebarVisible = visible;
                fireStateChanged();
            }
        }
    }
}
