/*
 * Builds and owns the viewer's runtime: the parameter store, two sidebar selection groups, the UI,
 * the application context, components, the action set and the toolbar toggle bindings. All of
 * these are created in the constructor and tracked by one ButtonFactory. When the config reports a
 * media gallery, a JTabbedPane hosts the viewer UI and any added tabs, and two listeners keep the
 * selected tab and activeTabKey in step in both directions. startComponents is called after
 * construction: it creates the configured components, resets the grid to 1x1 and activates every
 * component. destroy deactivates components, clears the layout, tabs and maps, then destroys
 * everything tracked.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.ActionExecutor;
import viewer.display.AnnotationLayer;
import viewer.display.ActionLookup;
import viewer.display.ActionSet;
import viewer.display.BaseModel;
import viewer.display.ComponentList;
import viewer.display.ComponentProvider;
import viewer.display.ItemGroup;
import viewer.display.LayoutUtils;
import viewer.display.MediaSetHolder;
import viewer.display.MediaSetSlot;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterListener;
import viewer.display.ParameterListenerAdapter;
import viewer.display.ParameterModel;
import viewer.display.ParameterStoreImpl;
import viewer.display.ParameterTransaction;
import viewer.display.SelectionGroup;
import viewer.display.SlideModelProducer;
import viewer.display.SlideModelProvider;
import viewer.display.StateSource;
import viewer.display.ValueHolder;
import viewer.display.ValueSource;
import viewer.display.ValueSource2;
import viewer.display.ValueSourceBase;
import viewer.display.ViewerConfig;
import viewer.display.ViewerContext2;
import viewer.display.Messages;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.event.StatusBarMessageService;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.mediaset.MediaSetAction;
import com.quatetix.mscope.viewer.context.application.impl.mediaset.MediaSetViewerFactory;
import com.quatetix.mscope.viewer.context.application.impl.ui.ViewerUI;
import com.quatetix.mscope.viewer.lifecycle.LifecycleCallbacks;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViewerController implements Destroyable, TabHost
{
    /**
     * Everything tracked here is destroyed through disposables.destroy() as the last step of
     * destroy().
     */
    private final ButtonFactory disposables = new ButtonFactory();
    private final StateSource<ViewerParameter> parameters;
    private final ViewerApplicationContext context;

    private final ViewerUI ui;
    private final ActionSet<ViewerAction> actions;
    private final SelectionGroup sidebarState;

    /**
     * Holds the media set viewer from the constructor plus the components added by
     * startComponents. destroy deactivates each one and clears the list.
     */
    private final List<ViewerComponent> components = new LinkedList<>();
    /**
     * This map and keysByComponent mirror each other. addTab writes both, its result's deactivate
     * removes both, and TabChangeListener reads keysByComponent.
     */
    private final Map<String,Component> componentsByKey = new HashMap<>();
    private final Map<Component,String> keysByComponent = new HashMap<>();
    /**
     * Null unless the config reports a media gallery. Code that touches it either checks for null
     * or is registered only in the constructor's non-null branch.
     */
    private final JTabbedPane tabbedPane;

    public ViewerController(ViewerConfig config,
                            com.quatetix.mscope.emapiclient.provider.DataProvider dataProvider,
                            com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider emapiServiceProvider,
                            MediaCommChannel mediaCommChannel,
                            ActionExecutor actionExecutor,
                            ActionExecutor gl3Executor,
                            ValueSource2<AnnotationLayer> annotationLayer,
                            SlideModelProducer slideModelProducer,
                            StatusBarMessageService statusBarMessageService)
    {
        // Created first and holds every ViewerParameter key, because the UI, context, builder,
        // actions and watchers all read it.
        parameters = disposables.track(new ParameterStoreImpl(ViewerParameter.allKeys));

        sidebarState = disposables.track(new SelectionGroup());
        // Left sidebar group; its active flag starts from the config.
        sidebarState.setActive(config.isLeftSidebarVisible());

        // Right sidebar group, paired with ui.getRightSidebar() below.
        final SelectionGroup sidebarSegment = disposables.track(new SelectionGroup());

        String initialSegment = config.getInitialSidebarSegment();
        // Only a non-empty configured segment is preselected, and it also makes the right sidebar
        // active. Otherwise the group keeps its defaults.
        if (!TextUtils.isEmpty(initialSegment)) {
            sidebarSegment.setSelectedKey(initialSegment);
            sidebarSegment.setActive(true);
        }

        String toolbarOrder = config.getToolbarOrder();
        // A non-empty configured toolbar order wins. An empty one falls back to the
        // "viewer.toolbar.order" message.
        ui = disposables.track(createUI(parameters, sidebarState, sidebarSegment, !TextUtils.isEmpty(toolbarOrder) ? toolbarOrder : Messages.get("viewer.toolbar.order")));
        ui.setName(Messages.get("tab.viewer.title"));

        tabbedPane = config.isMediaGalleryAvailable() ? new JTabbedPane() : null;

        // Starts as MediaSetHolder.EMPTY and is shared by the slide model provider and the
        // context.
        final MediaSetSlot<MediaSetHolder> mediaSetHolder = disposables.track(new MediaSetSlot<MediaSetHolder>(MediaSetHolder.EMPTY));

        SlideModelProvider slideModelProvider = disposables.track(new SlideModelProvider(mediaSetHolder, slideModelProducer));

        // createContext is called while this object is still being constructed, so an override
        // runs before any subclass fields are initialized. Each SidebarControlImpl pairs one
        // selection group with its UI sidebar.
        context = disposables.track(createContext(config,
                                                  ui,
                                                  parameters,
                                                  new SidebarControlImpl(sidebarState, ui.getLeftSidebar()),
                                                  new SidebarControlImpl(sidebarSegment, ui.getRightSidebar()),
                                                  dataProvider,
                                                  mediaCommChannel,
                                                  mediaSetHolder,
                                                  slideModelProvider,
                                                  emapiServiceProvider,
                                                  actionExecutor,
                                                  gl3Executor,
                                                  MemoryResources.getInstance(),
                                                  statusBarMessageService,
                                                  this));

        // The media set viewer is added before the configured components, so it is first in the
        // list and is activated first.
        components.add(new MediaSetViewerFactory().createComponent(context));
        final ComponentList<ViewerComponent> componentList = new ComponentList<>(components);

        // The ViewerStore created here is passed as the zoom value, and the returned CellBuilder
        // later serves as the action set's viewer pool.
        CellBuilder cellBuilder =
                createSidebar(parameters,
                              context,
                              componentList,
                              disposables.track(new ViewerStore(parameters)),
                              annotationLayer);

        // By position, sidebarState becomes the ItemGroup for the left sidebar toggle, the
        // application state becomes the cell grid, componentList becomes the component provider
        // and getSourceValue becomes the media set holder.
        actions = disposables.track(ViewerAction.create(parameters,
                                                        sidebarState,
                                                        cellBuilder,
                                                        context.getApplicationState(),
                                                        componentList,
                                                        context.getSourceValue(),
                                                        context.createValueControl(MediaSetAction.DEFAULT),
                                                        context.getActionEvents(),
                                                        ui.getToolBar(),
                                                        ui.getStatusBar()));

        // ViewportGridWatcher takes (columns, rows), so this button shows as selected when the
        // grid has 2 columns and 1 row.
        disposables.track(ui.addToggleAction("resizeTo1x2Viewports",
                                                 actions.getAction(ViewerAction.toggle1x2ViewportGrid),
                                                 disposables.track(new ViewportGridWatcher(2, 1, parameters))));

        // (1, 2) means 1 column and 2 rows for the 2x1 toggle.
        disposables.track(ui.addToggleAction("resizeTo2x1Viewports",
                                                 actions.getAction(ViewerAction.toggle2x1ViewportGrid),
                                                 disposables.track(new ViewportGridWatcher(1, 2, parameters))));

        disposables.track(ui.addToggleAction("resizeTo2x2Viewports",
                                                 actions.getAction(ViewerAction.toggle2x2ViewportGrid),
                                                 disposables.track(new ViewportGridWatcher(2, 2, parameters))));

        // The button's selected state is sidebarState.isActive(), recomputed on each getValue
        // call.
        disposables.track(ui.addToggleAction("leftSidebar",
                                                 actions.getAction(ViewerAction.toggleLeftSidebar),
                                                 disposables.track(new ValueSourceBase(sidebarState) {
                                                     public Boolean computeValue() {
                                                         return sidebarState.isActive();
                                                     }

                                                     @Override
                                                     public Object getValue() {
                                                         return computeValue();
                                                     }
                                                 })));

        // These actions get context-created buttons instead of toolbar toggles. Each button is
        // tracked so it is destroyed with the controller.
        disposables.track(context.createButton(actions.getAction(ViewerAction.setActiveViewport)));
        disposables.track(context.createButton(actions.getAction(ViewerAction.serializeTo)));
        disposables.track(context.createButton(actions.getAction(ViewerAction.deserialize)));
        disposables.track(context.createButton((ActionState) actions.getAction(ViewerAction.switchToViewerTab)));

        // With a tab pane, the viewer UI is registered under "viewer", which matches
        // activeTabKey's default, and both tab sync listeners are attached. The addTab result is
        // not kept.
        if (tabbedPane != null) {
            addTab("viewer", ui);
            tabbedPane.addChangeListener(new TabChangeListener(parameters, keysByComponent));
            parameters.addListener(parameterListener);
        }
    }

    @Override
    public void destroy()
    {
        // Removed whether or not it was registered, then the field is cleared.
        parameters.removeListener(parameterListener);
        parameterListener = null;

        // Components are deactivated before the layout is cleared and before the objects they were
        // built from are destroyed.
        for (ViewerComponent c : components) {
            c.deactivate();
        }

        components.clear();

        LayoutUtils.clearLayout(parameters);

        if (tabbedPane != null) {
            // Change listeners are removed first, so the selection changes caused by removing tabs
            // do not reach TabChangeListener and write activeTabKey.
            for (ChangeListener listener : tabbedPane.getChangeListeners()) {
                tabbedPane.removeChangeListener(listener);
            }
            // Always removes index 0, n times, because the remaining tabs shift down after each
            // removal.
            for (int i = 0, n=tabbedPane.getTabCount(); i<n; ++i) {
                tabbedPane.removeTabAt(0);
            }
            tabbedPane.removeAll();
        }

        componentsByKey.clear();
        keysByComponent.clear();

        // Runs last, after the components, tabs and maps that refer to tracked objects have been
        // cleared.
        disposables.destroy();
    }

    public JComponent getView() { return ui; }

    /**
     * Returns the tab pane when there is one, otherwise the bare viewer UI.
     */
    public Component getRootComponent() { return tabbedPane != null ? tabbedPane : ui; }

    /**
     * Without a tab pane nothing is registered and ActionResult.NONE is returned. Otherwise both
     * maps are updated at once on the calling thread, while the Swing add is queued through
     * EdtExecutor. Reusing a key replaces its entry in componentsByKey, but the earlier component
     * keeps its entry in keysByComponent.
     */
    public ActionResult addTab(final String key, final Component component)
    {
        if (tabbedPane == null) {
            return ActionResult.NONE;
        }

        componentsByKey.put(key, component);
        keysByComponent.put(component, key);
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run () {
                tabbedPane.add(component);
            }
        });

        // Deactivating this result removes both map entries right away and removes the component
        // from the pane on the EDT.
        return new ActionResult() {
            @Override
            public void deactivate() {
                componentsByKey.remove(key);
                keysByComponent.remove(component);
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run () {
                        tabbedPane.remove(component);
                    }
                });
            }
        };
    }

    public ActionLookup<ViewerAction> getActions() { return actions; }
    public ViewerApplicationContext getContext() { return context; }

    /**
     * Works in two passes. First each factory creates a component while the toolbar group is set
     * to the factory's name. Then the grid is reset to 1x1, and each component, including the
     * media set viewer, is activated with the group set to its own name. A factory or activation
     * that throws is logged and skipped, so the loop goes on with the rest. Results equal to
     * ViewerComponent.NONE are not added.
     */
    public void startComponents(Iterable<ComponentFactory> componentFactories)
    {
        for (ComponentFactory factory : componentFactories) {
            ui.setToolBarGroup(factory.getName());
            try {
                ViewerComponent component = factory.createComponent(context);
                if (component != ViewerComponent.NONE) {
                    components.add(component);
                }
            } catch (Exception t) {
                String name = factory.getDescription();
                context.logError(Messages.get("viewer.startup.failure.component", name), name, t);
            }
        }

        ui.setToolBarGroup(null);
        // Performed with the argument "system" after the toolbar group is reset, so the layout is
        // one cell before any component is activated.
        actions.getAction(ViewerAction.resize1x1ViewportGrid).perform("system");

        for (ViewerComponent component : components) {
            ui.setToolBarGroup(component.getName());
            try {
                component.onActivate();
            } catch (Exception e) {
                String name = component.getName();
                context.logError(Messages.get("viewer.startup.failure.component", name), name, e);
            }
        }
        ui.setToolBarGroup(null);
    }

    /**
     * Collects the non-empty ids of all components in list order. If there are none, it returns
     * ViewerComponent.EMPTY_ID. Otherwise the ids are joined with "; ", and also joined with the
     * "\n- " and "- " strings, and both are passed to the "viewer.shutdownblock" message.
     */
    public String getShutdownBlockMessage()
    {
        List<String> ids = new LinkedList<>();

        for (ViewerComponent component : components) {
            String id = component.getId();
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }

        return !ids.isEmpty() ? Messages.getMessageWithDefault("viewer.shutdownblock", CollectionUtils.join(ids, "; "), CollectionUtils.joinWithPrefix(ids, "\n- ", "- ")) : ViewerComponent.EMPTY_ID;
    }

    /**
     * Overridable factory used by the constructor, which runs it before any subclass fields are
     * initialized.
     */
    protected ViewerUI createUI(ParameterModel<ViewerParameter> parameters,
                                ItemGroup sidebarState,
                                ItemGroup sidebarSegment,
                                String toolbarOrder)
    {
        return new ViewerUI(parameters, sidebarState, sidebarSegment, toolbarOrder);
    }

    /**
     * Overridable factory; the constructor passes two SidebarControlImpl instances and itself as
     * viewerController.
     */
    protected ViewerApplicationContext createContext(ViewerConfig config,
                                                     ViewerUI ui,
                                                     ParameterModel<ViewerParameter> parameters,
                                                     LifecycleCallbacks leftSidebarControl,
                                                     LifecycleCallbacks rightSidebarControl,
                                                     com.quatetix.mscope.emapiclient.provider.DataProvider dataProvider,
                                                     MediaCommChannel mediaCommChannel,
                                                     MediaSetSlot<MediaSetHolder> mediaSetHolder,
                                                     SlideModelProvider slideModelProvider,
                                                     com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider emapiServiceProvider,
                                                     ActionExecutor actionExecutor,
                                                     ActionExecutor gl3Executor,
                                                     MemoryResources memoryResources,
                                                     StatusBarMessageService statusBarMessageService,
                                                     ViewerController viewerController)
    {
        return new ViewerApplicationContext(config,
                                            ui,
                                            parameters,
                                            leftSidebarControl,
                                            rightSidebarControl,
                                            dataProvider,
                                            mediaCommChannel,
                                            mediaSetHolder,
                                            slideModelProvider,
                                            emapiServiceProvider,
                                            actionExecutor,
                                            gl3Executor,
                                            memoryResources,
                                            statusBarMessageService,
                                            viewerController);
    }

    /**
     * The zoom argument is the ViewerStore built from the same parameters in the constructor.
     */
    protected CellBuilder createSidebar(ParameterModel<ViewerParameter> parameters,
                                        ViewerContext2 context,
                                        ComponentProvider<ViewerComponent> components,
                                        ObservableValue<Double> zoom,
                                        ValueSource2<AnnotationLayer> annotationLayer)
    {
        return new CellBuilder(parameters, context, components, zoom, annotationLayer);
    }

    /*
     * Selects the tab whose key is stored in the active tab parameter.
     */
    private ParameterListener<ViewerParameter> parameterListener = new ParameterListenerAdapter<ViewerParameter>()
    {
        // This listener is a field initializer, so it exists before the constructor body registers
        // it, and it is registered only when tabbedPane is non-null. It selects a tab only when
        // the key maps to a component that is not already selected, so a change that came from
        // TabChangeListener does not set the selection again.
        @Override
        protected void onParameterChanged(ParameterModel<ViewerParameter> model,
                                             ParameterChange<ViewerParameter> change)
        {
            if (change.contains(ViewerParameter.activeTabKey)) {
                String key = model.get(ViewerParameter.activeTabKey);
                Component component = componentsByKey.get(key);
                if (key != null && component != null && tabbedPane.getSelectedComponent() != component) {
                    tabbedPane.setSelectedComponent(component);
                }
            }
        }
    };

    /*
     * Stores the key of the selected tab in the active tab parameter.
     */
    private static class TabChangeListener implements ChangeListener
    {
        /**
         * Holds the controller's own keysByComponent map, so tabs added later by addTab are found.
         */
        private final StateSource<ViewerParameter> parameters;
        private final Map<Component, String> tabComponents;

        private TabChangeListener(StateSource<ViewerParameter> parameters, Map<Component,String> tabComponents)
        {
            this.parameters = parameters;
            this.tabComponents = tabComponents;
        }

        @Override
        public void stateChanged(final ChangeEvent event)
        {
            // Events from any source other than a JTabbedPane are ignored.
            if (!(event.getSource() instanceof JTabbedPane)) {
                return;
            }

            parameters.update(new ParameterTransaction<ViewerParameter>() {
                @Override
                public void apply(ParameterEditor<ViewerParameter> editor)
                {
                    // The lookup runs inside the transaction. An unmapped selection, such as a
                    // null key after the last tab is removed, writes nothing, and neither does a
                    // key equal to the current activeTabKey.
                    String key = tabComponents.get(((JTabbedPane) event.getSource()).getSelectedComponent());
                    if (key != null && !TextUtils.areEqual(editor.get(ViewerParameter.activeTabKey), key)) {
                        editor.set(ViewerParameter.activeTabKey, key);
                    }
                }
            });
        }
    }

    /**
     * Watches the viewport grid and sets its selected state.
     */
    private static class ViewportGridWatcher extends BaseModel implements ParameterListener<ViewerParameter>
    {
        /**
         * Registers with the parameters when constructed and notifies its own listeners whenever
         * viewportGridKey changes. getValue reports whether the grid currently matches the
         * configured size.
         */
        private final ParameterModel<ViewerParameter> parameters;
        private final int columns;
        private final int rows;

        /**
         * Arguments are (columns, rows), the reverse of ViewportGridMatcher's order.
         */
        private ViewportGridWatcher(int columns, int rows, ParameterModel<ViewerParameter> parameters)
        {
            this.parameters = parameters;
            this.columns = columns;
            this.rows = rows;

            parameters.addListener(this);
        }

        @Override
        public void destroy()
        {
            try {
                parameters.removeListener(this);
            } finally {
                super.destroy();
            }
        }

        public Boolean isGridMatch()
        {
            DetailedCellGrid grid = parameters.get(ViewerParameter.viewportGridKey);
            // Example: a watcher built with (2,1) returns true for a grid with 2 columns and 1
            // row, and false for a 1x1 grid.
            return grid.getColumnCount() == columns && grid.getRowCount() == rows;
        }

        @Override
        public void parameterChanged(ParameterModel<ViewerParameter> model, ParameterChange<ViewerParameter> change)
        {
            // Changes that don't include viewportGridKey, such as activeTabKey alone, don't
            // notify.
            if (change.contains(ViewerParameter.viewportGridKey)) {
                notifyChanged();
            }
        }

        @Override
        public Object getValue() { return isGridMatch(); }
    }
}
