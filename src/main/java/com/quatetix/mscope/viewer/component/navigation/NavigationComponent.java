/*
 * Defines the navigation viewer component. Its spec pairs application-wide navigation state and
 * codec with per-media display state and codec. NavigationState, made per viewer context, builds
 * the shared pieces: the action map, the zoom, z-level and rotation tools, synced navigation and a
 * repeat timer. It also builds a SlideNavigationState as each slide's display model. For each
 * page, SlideView creates navigation actions through the ViewFactory and wires them to buttons,
 * keys, a mouse listener, initial-view handlers and synced navigation. When a slide description
 * arrives, the virtual layer is set, or snapped to the slide's format.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ActionGroupProvider;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.BaseModel;
import viewer.display.Cell;
import viewer.display.ClearingHistorySink;
import viewer.display.ViewerContext;
import viewer.display.DragNavigationListener;
import viewer.display.ListenerState;
import viewer.display.SlideItem;
import viewer.display.History;
import viewer.display.HistorySink;
import viewer.display.HistoryStack;
import viewer.display.ValueSource2;
import viewer.display.ImageLayer;
import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.SlideLevelUtils;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ModeCursorController;
import viewer.display.NamedDisplayContext;
import viewer.display.NavigationActions;
import viewer.display.NavigationButtons;
import viewer.display.ObservableValue;
import viewer.display.Page;
import viewer.display.Pair;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ModelSource;
import viewer.display.StateSource;
import viewer.display.ParameterTransaction;
import viewer.display.ParameterValue;
import viewer.display.SlideZoomLevel;
import viewer.display.ValueHandler;
import viewer.display.ValueSource;
import viewer.display.BoundProvider;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.commonviewer.common.actionng.ActionCoordinator;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.viewer.common.selection.SelectionAction;
import com.quatetix.mscope.viewer.common.selection.Selector;
import com.quatetix.mscope.viewer.component.BasicComponentAction;
import com.quatetix.mscope.viewer.component.ComponentAction;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.navigation.rotation.RotationNavigation;
import com.quatetix.mscope.viewer.component.navigation.synced.SyncedNavigation;
import com.quatetix.mscope.viewer.component.navigation.tool.NavigationToolProvider;
import com.quatetix.mscope.viewer.component.navigation.zlevel.ZLevelNavigation;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomNavigation;

import java.awt.event.KeyEvent;
import java.util.Timer;

import javax.swing.KeyStroke;

public class NavigationComponent extends ComponentBase {

	/**
	 * Shared spec used both by NavigationState and by every SlideView. GlobalNavigationCodec
	 * persists the app state, and NavigationCodec persists the per-media display state.
	 */
	static final ComponentSpec<NoDataParameter, GlobalNavigationParameter, NoDataParameter, NoDataParameter, NavigationParameter> definition = new ComponentSpecBuilder<NoDataParameter, GlobalNavigationParameter, NoDataParameter, NoDataParameter, NavigationParameter>()
			.appState(GlobalNavigationParameter.PARAMETERS).applicationCodec(new GlobalNavigationCodec())
			.mediaDisplayState(NavigationParameter.PARAMETERS).mediaDisplayCodec(new NavigationCodec()).build();

	static class NavigationState extends ModelBackedComponent<NoDataParameter, GlobalNavigationParameter, NoDataParameter, NoDataParameter, NavigationParameter> {
		/**
		 * The second constructor argument makes this a daemon timer thread. It is handed to each
		 * page's input bindings for repeated actions and is cancelled in onRelease.
		 */
		private final Timer repeatTimer = new Timer("Repeated Navigation Actions", true);
		private final ViewFactory viewFactory;
		/**
		 * Maps a display to its action set. Each SlideView binds its own actions to its page, and
		 * the constructor resolves a set through the manager for the tools and the action tracker.
		 */
		private final BoundProvider<SlideViewModel, ActionSet<NavigationAction>> actionMap;
		private final SyncedNavigation syncedController;
		private final NavigationButtons actionTracker;
		/**
		 * Built once by createEnoughMemoryCheck and passed to every view factory call, so all
		 * pages share one memory check.
		 */
		private final ObservableValue<Boolean> enoughMemory;

		/**
		 * viewFactory and enoughMemory are assigned first because SlideView instances built later
		 * read them through the enclosing instance.
		 */
		NavigationState(ViewerContext manager, NavigationComponent component) {
			super(definition, manager, component);
			this.viewFactory = component.createViewFactory();
			this.enoughMemory = manage(component.createEnoughMemoryCheck());
			this.actionMap = manager.createProvider(new ActionGroupProvider<NavigationAction>(NavigationAction.ACTIONS));
			ActionSet appStateModel = this.manage(GlobalNavigationAction.createActions(getAppStateModel()));
			ParameterModel<NavigationParameter> mediaState = getMediaDisplayStateObservable().resolve(manager);
			ActionSet<NavigationAction> actions = actionMap.resolve(manager);
			ObservableValue slides = manager.getSlideDescriptions();

			// The microscope-mode toggle is tied to the INVERT_DIRECTION app-state parameter
			// through a ParameterValue over the app state model.
			manage(manager.registerToggleAction("microscopeMode",
					appStateModel.getAction(GlobalNavigationAction.MICROSCOPE_MODE_ACTION),
					manage(new ParameterValue(
							GlobalNavigationParameter.INVERT_DIRECTION, getAppStateModel()))));
			// Kept as a field because each SlideView later creates its input bindings through this
			// same tracker, together with the shared repeat timer.
			actionTracker = new NavigationButtons(actions);
			NavigationToolProvider tool = this.manage(new NavigationToolProvider(
					this.manage(new ZoomNavigation(mediaState, slides, actions, manager.getEnabledFlag())),
					this.manage(new ZLevelNavigation(mediaState, slides, actions)),
					this.manage(new RotationNavigation(mediaState, actions)),
					actionTracker));
			manage(tool.createTool(manager, actions));
			// The cast to Destroyable only lets the object pass through manage; the result is cast
			// back to SyncedNavigation for later calls.
			syncedController = (SyncedNavigation) this.manage((Destroyable) new SyncedNavigation(
					manager.getEnabledFlag(), manager.getWindowContext(), manager.getApplicationState()));
			manage(syncedController.createButtons(manager));
		}

		@Override
		protected Pair<ModelSource<NavigationParameter>, Destroyable> createMediaDisplayStateFactory(
				Pair<MediaIdentifier, SlideViewModel> slideDescription) {
			// Each slide gets its own state object. It is returned twice in the pair, once as the
			// model source and once as the destroyable.
			final SlideNavigationState state = new SlideNavigationState();
			showMedia(slideDescription.first,
					new ValueHolder<DisplayedSlideDescription>() {
						@Override
						public void set(DisplayedSlideDescription value) {
							final MediaSource rotation = value.getRenderMode().getRotation();
							// Only a non-default render rotation is pushed into the state. A
							// default rotation therefore leaves untouched any rotation restored
							// earlier by NavigationCodec.
							if (rotation != NavigationParameter.ROTATION_PARAMETER.getDefaultValue()) {
								state.update(new ParameterTransaction<NavigationParameter>() {
									@Override
									public void apply(ParameterEditor<NavigationParameter> editor) {
										editor.set(NavigationParameter.ROTATION_PARAMETER, rotation);
									}
								});
							}
						}
					});
			return new Pair<ModelSource<NavigationParameter>, Destroyable>(state, state);
		}

		@Override
		protected ComponentHandler buildComponent(Cell display) {
			return new NavigationView(display);
		}

		@Override
		public void onRelease() {
			// Stops the shared timer that all pages' repeat bindings use.
			repeatTimer.cancel();
		}

		class NavigationView extends ImageDisplayComponent<NoDataParameter, GlobalNavigationParameter, NoDataParameter, NoDataParameter, NavigationParameter> {
			NavigationView(Cell display) {
				super(display, NavigationState.this);
			}

			@Override
			protected ViewComponent buildRenderer(Page display) {
				return new SlideView(display);
			}
			
			class SlideView extends ManagedComponent<NoDataParameter, GlobalNavigationParameter, NoDataParameter, NoDataParameter, NavigationParameter> {
				private final NavigationActions actions;
				
				SlideView(final Page display) {
					super(definition, display, NavigationView.this);
					Cell window = display.getWindowState();
					ViewerContext context = window.getViewer();
					ObservableValue slideValue = display.getSlideDescription();
					// The per-slide SlideNavigationState. Every edit made through it is filtered
					// and clamped before it is applied.
					StateSource<NavigationParameter> editor = getMediaDisplayModel();
					// Separate back and forward stacks both follow the slide value. A sink built
					// from the two stacks is handed to the view factory together with them.
					History back = manage(new HistoryStack(slideValue));
					History forward = manage(new HistoryStack(slideValue));
					ClearingHistorySink sink = new ClearingHistorySink(back, forward);
					// Actions come from the factory, so overriding createViewFactory changes every
					// page's actions. The viewport size is exposed as an observable over
					// VIEWPORT_PARAMETER.
					actions = manage(viewFactory.create(editor, getAppStateModel(), context.getEnabledFlag(),
								enoughMemory, back, forward, sink, display.getSlideDescription(), display.getState(),
								new ParameterValue<NavigationParameter, ImageSize>(
										NavigationParameter.VIEWPORT_PARAMETER,
										editor)));
					// Binding this page's actions lets actionMap resolve them for this display.
					manage(actionMap.bind(display, actions));
					manage(display.createButton(actions.getAction(NavigationAction.NAVIGATE_TO_CANVAS_ROI_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.NAVIGATE_TO_IMAGE_ROI_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.ZOOM_TO_MAGNIFICATION_INDEX_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.Z_LEVEL_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.CANVAS_CENTER_TO_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.IMAGE_CENTER_TO_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.ROTATE_ACTION)));
					manage(display.createButton(actions.getAction(NavigationAction.NAVIGATE_TO_RAW_STATE_ACTION)));
					// The deepest-view policy drives NAVIGATE_TO_LAYER_ACTION and is registered
					// after the other initial-view handlers, at the end of this constructor.
					final InitialViewPolicy policy = manage(new DeepestViewPolicy(slideValue,
							window.getMediaValue(), actions.getAction(NavigationAction.NAVIGATE_TO_LAYER_ACTION)));
					final ModeCursorController modeCursor = new ModeCursorController(actions.getAction(NavigationAction.CANVAS_CENTER_BY_ACTION));

					// Wraps the zoom-into-layer action with the source "user" for the selection
					// flow started below.
					ActionCoordinator coord = new ActionCoordinator(actions.getAction(NavigationAction.ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION), "user");
					manage(Selector.startSelection(actions.getAction(NavigationAction.NAVIGATE_TO_EXACT_CANVAS_ROI_ACTION), 
							manage(coord), new ValueHandler<ActionSet<SelectionAction>>() {
								@Override
								public ActionResult handle(ActionSet<SelectionAction> selectionAction) {
									// isContinuousZoomEnabled becomes the listener's
									// invertSelection flag, which swaps what a left click does
									// with and without Shift.
									return display.addImageMouseListener(new NavigationMouseListener(actions, selectionAction, modeCursor, context.getSelectionSource().isContinuousZoomEnabled()));
								}
							}, display));
					// B, F and Space are bound without modifiers to history back, history forward
					// and toggle zoom-to-fit.
					manage(display.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), actions.getAction(NavigationAction.HISTORY_BACKWARDS_ACTION)));
					manage(display.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), actions.getAction(NavigationAction.HISTORY_FORWARDS_ACTION)));
					manage(display.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), actions.getAction(NavigationAction.TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION)));
					manage(display.applyModel(manage(new NavigationStateObserver(editor))));
					manage(actionTracker.createInputBindings(display, actions.getHandler(), repeatTimer));
					// Feeds the window's media and size values into SET_VIEWPORT_ACTION.
					manage(new ViewportSizeController(window.getMediaValue(),
							window.getSizeValue(), display.getSlideDescription(), actions.getAction(NavigationAction.SET_VIEWPORT_ACTION)));
					manage(display.applyInitialView(manage(new ZoomToFitHandler("slide",
							actions.getAction(NavigationAction.ZOOM_TO_FIT_SLIDE_ACTION)))));
	
					manage(display.applyInitialView(manage(new ZoomToFitHandler("width",
							actions.getAction(NavigationAction.ZOOM_TO_FIT_WIDTH_ACTION)))));
					manage(display.applyInitialView(manage(new FitWidthCenterer(
							actions.getAction(NavigationAction.ZOOM_TO_FIT_WIDTH_ACTION),
							display.createValueControl(NavigationAction.CANVAS_CENTER_TO_ACTION)))));
					manage(display.applyInitialView(manage(new NavigationStateListener(editor))));
					manage(display.applyInitialView(manage(new ZoomToBottomHandler(
							actions.getAction(NavigationAction.ZOOM_TO_BOTTOM_ACTION)))));
	
	
					manage(display.applyInitialView(policy));
					// Registers this page's editor and window with the shared synced-navigation
					// controller.
					manage(syncedController.registerNavigation(editor, window));
				}

				@Override
				protected ComponentAction buildPresenter(final NamedDisplayContext component) {
					ComponentAction result = null;
					// A context named "thumbnailmap" gets a ThumbnailView, where dragging
					// recenters through CANVAS_CENTER_TO_ACTION. Every other name falls back to
					// the base presenter.
					if ("thumbnailmap".equals(component.getName())) {
						result = new ThumbnailView(actions, component);
					} else {
						result = super.buildPresenter(component);
					}
					return result;
				}

				@Override
				protected ActionResult buildNamedTask(String componentShown, ActionModifier modifiers) {
					return actions.getAction(modifiers);
				}

				@Override
				protected ActionResult buildTask(ListenerState<SlideItem> handler) {
					// The sync handler gets the page's display model and the raw-state navigation
					// action, and is registered on the given listener state.
					return handler.register(manage(
							new NavigationSyncHandler(getMediaDisplayModel(),
									actions.getAction(NavigationAction.NAVIGATE_TO_RAW_STATE_ACTION))));
				}

				public class ThumbnailView extends BasicComponentAction {
					public ThumbnailView(ActionSet<NavigationAction> navigation, NamedDisplayContext display) {
						manage(manage(new DragNavigationListener(
									navigation.getAction(NavigationAction.CANVAS_CENTER_TO_ACTION)))
							.createDragHandler(display));
					}
				}

				@Override
				protected void onSlideDescribedHook(final DisplayedSlideDescription description, MediaSetItem item) {
					final StateSource<NavigationParameter> editor = getMediaDisplayModel();
					// While the layer is still the placeholder, the slide's last level is used as
					// the first real layer. Otherwise the existing layer is re-snapped to the
					// nearest level of the new format, keeping its resolution.
					if (editor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER) == VirtualSlideFactory.DEFAULT_LEVEL) {
						editor.update(new ParameterTransaction<NavigationParameter>() {
							@Override
							public void apply(ParameterEditor<NavigationParameter> editor) {
								editor.set(
										NavigationParameter.VIRTUAL_LAYER_PARAMETER,
										((SlideZoomLevel)description.getFormat().getLastLevel()).toViewport());
							}
						});
					} else {
						editor.update(new ParameterTransaction<NavigationParameter>() {
							@Override
							public void apply(ParameterEditor<NavigationParameter> editor) {
								ImageLayout format = description.getFormat();
								ImageLayer virtualLevel = editor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
								editor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER,
										format.viewportFor(SlideLevelUtils.levelNearest(
												virtualLevel.getScale(),
												SlideUtils.RoundingMode.ROUND_TOWARDS_CLOSEST, format), virtualLevel
												.getResolution()));
							}
						});
					}
				}
				
			}
		}
	}

	@Override
	public ViewerComponent createComponent(ViewerContext manager) {
		return new NavigationState(manager, this);
	}

	@Override
	public String getName() {
		return "navigation";
	}

	protected ObservableValue<Boolean> createEnoughMemoryCheck() {
		return new BaseModel() {
			public Boolean hasEnoughMemory() {
				// The threshold is 400 * 1024 * 1024 = 419,430,400 bytes, and it must be strictly
				// exceeded. The value is computed anew on every getValue call.
				return MemoryResources.getInstance().getAvailableBytes() > 400 * 1024 * 1024;
			}

			@Override
			public Object getValue() {
				return hasEnoughMemory();
			}
		};
	}

	/**
	 * Override point; the default delegates directly to NavigationActions.create.
	 */
	protected ViewFactory createViewFactory() {
		return new DefaultViewFactory();
	}

	public interface ViewFactory {
		public NavigationActions create(StateSource<NavigationParameter> mediaDisplayState,
				ParameterModel<GlobalNavigationParameter> appState,
				ValueSource2<Boolean> bindingsEnabled, ObservableValue<Boolean> enoughMemory,
				History backHistory, History forwardHistory, HistorySink sink,
				ObservableValue<DisplayedSlideDescription> slideValue,
				ObservableValue<InteractiveImageDisplayContext.State> viewStateValue,
				ObservableValue<ImageSize> viewSizeValue);
	}

	private static class DefaultViewFactory implements ViewFactory {
		@Override
		public NavigationActions create(StateSource<NavigationParameter> mediaDisplayState,
				ParameterModel<GlobalNavigationParameter> appState,
				ValueSource2<Boolean> bindingsEnabled,
				ObservableValue<Boolean> enoughMemory, History backHistory,
				History forwardHistory, HistorySink sink,
				ObservableValue<DisplayedSlideDescription> slideValue,
				ObservableValue<InteractiveImageDisplayContext.State> viewStateValue, 
				ObservableValue<ImageSize> viewSizeValue) {
			return NavigationActions.create(mediaDisplayState, appState, bindingsEnabled,
					enoughMemory, backHistory, forwardHistory, sink,
					slideValue, viewStateValue, viewSizeValue);
		}
	}
}
