/*
 * Assembles the full set of navigation actions for a viewer. create builds a few shared state
 * modifiers and pairs each NavigationAction id with the step that performs it. It then passes the
 * list to ActionSet together with the ButtonFactory that tracked those modifiers. Every action
 * except the two parameter setters is gated by one shared NavigationEnabler, and most also depend
 * on the image display state. Rotation and fit actions additionally depend on available memory,
 * and fit actions also depend on the slide edge state.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayContext2;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.viewer.component.navigation.Direction;
import com.quatetix.mscope.viewer.component.navigation.GlobalNavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

/**
 * Each instance comes only from create, which ties the enabler stored here to every action it
 * gated.
 */
public class NavigationActions extends ActionSet<NavigationAction> {
  /**
   * The same NavigationEnabler instance was passed as a modifier to every gated action, so
   * querying it reflects what gates them all.
   */
  private final NavigationEnabler actionHandler;

  /**
   * owner is handed to ActionSet; in create it is the ButtonFactory that tracked the shared
   * modifiers.
   */
  private NavigationActions(
      Destroyable owner,
      NavigationEnabler actionHandler,
      ActionDefinition<NavigationAction>... actions) {
    super(owner, actions);
    this.actionHandler = actionHandler;
  }

  /**
   * Returns the shared enabler typed as an ActionModifier.
   */
  public ActionModifier getHandler() {
    return actionHandler;
  }

  /**
   * Delegates to the enabler's getResult for the given context.
   */
  public ActionResult getAction(ActionModifier context) {
    return actionHandler.getResult(context);
  }

  /**
   * previousHistory and nextHistory serve the back and forward actions, while historySink receives
   * entries from the NavigationHandler and ValueNavigation steps. StepNavigation and the two
   * ParameterSetter actions are given no sink, so rotation steps, viewport sets and direct layer
   * sets record no history here. bindingsEnabled is passed to the toggle-style steps. In
   * ToggleNavigation it chooses fillViewport when true and the rounded fit when false.
   */
  public static NavigationActions create(
      final StateSource<NavigationParameter> source,
      final ParameterModel<GlobalNavigationParameter> globalModel,
      final ValueSource2<Boolean> bindingsEnabled,
      final ObservableValue<Boolean> enoughMemory,
      final History previousHistory,
      final History nextHistory,
      final HistorySink historySink,
      final ObservableValue<DisplayedSlideDescription> slideSource,
      final ObservableValue<InteractiveImageDisplayContext.State> imageState,
      final ObservableValue<ImageSize> zoomSource) {
    // Serves as the Destroyable owner given to ActionSet; each shared modifier below is registered
    // with it through track.
    ButtonFactory owner = new ButtonFactory();
    // One enabler is shared by all gated actions rather than one per action.
    NavigationEnabler navigable = owner.track(new NavigationEnabler());
    // Reflects the enoughMemory value; only the three rotation actions and the three fit-to-slide
    // or fit-to-width actions receive it.
    ActionModifier enoughMemoryModifier = owner.track(new BooleanModifier(enoughMemory));
    // Watches the displayed slide and the zoom size; only the three fit actions receive it.
    ActionModifier edgeSource = owner.track(new SlideEdgeState(slideSource, zoomSource));
    // Wraps the interactive display state and is given to most actions, but not to the zoom in,
    // zoom out or layer-zoom variants.
    ActionModifier displayState = owner.track(new ImageDisplayContext2(imageState));

    // Among the classes defined here, value-taking ValueNavigation subclasses are wrapped in
    // GenericActionGroup, and parameterless steps such as StepNavigation, FlipNavigation and
    // FlopNavigation are wrapped in ActionBase. The three region actions differ as follows: canvas
    // ROI always uses the rounded fit, exact canvas ROI uses ToggleNavigation, and image ROI uses
    // the unrounded fit. The two history actions get the same pair of histories in opposite order.
    // Backwards pops previousHistory and pushes onto nextHistory, and forwards does the reverse,
    // with each guard watching the history it pops from.
    return new NavigationActions(
        owner,
        navigable,
        new GlobalNavigationHandler(
            NavigationAction.UP_ACTION,
            Direction.UP,
            source,
            globalModel,
            historySink,
            navigable,
            displayState),

        new GlobalNavigationHandler(
            NavigationAction.RIGHT_ACTION,
            Direction.RIGHT,
            source,
            globalModel,
            historySink,
            navigable,
            displayState),
        new GlobalNavigationHandler(
            NavigationAction.DOWN_ACTION,
            Direction.DOWN,
            source,
            globalModel,
            historySink,
            navigable,
            displayState),
        new GlobalNavigationHandler(
            NavigationAction.LEFT_ACTION,
            Direction.LEFT,
            source,
            globalModel,
            historySink,
            navigable,
            displayState),

        new GenericActionGroup<>(
            NavigationAction.CANVAS_CENTER_TO_ACTION,
            new LocationNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.CANVAS_CENTER_BY_ACTION,
            new DirectionalNavigation(source, globalModel, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.IMAGE_CENTER_TO_ACTION,
            new LocationDisplayNavigation(source, historySink),
            navigable,
            displayState),

        new GenericActionGroup<>(
            NavigationAction.ROTATE_ACTION,
            new KeyedNavigation(
                NavigationParameter.ROTATION_PARAMETER,
                source,
                historySink),
            navigable,
            displayState,
            enoughMemoryModifier),
        new ActionBase<NavigationAction>(
            NavigationAction.ROTATION_INCR_ACTION,
            new StepNavigation(1, source),
            navigable,
            displayState,
            enoughMemoryModifier),
        new ActionBase<NavigationAction>(
            NavigationAction.ROTATION_DECR_ACTION,
            new StepNavigation(-1, source),
            navigable,
            displayState,
            enoughMemoryModifier),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_IN_ACTION,
            new ToggleZoomNavigation(
                source, bindingsEnabled, historySink),
            navigable),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_IN_AT_LOCATION_ACTION,
            new ToggleModeNavigation(
                source, bindingsEnabled, historySink),
            navigable),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_OUT_ACTION,
            new ToggleAltNavigation(
                source, bindingsEnabled, historySink),
            navigable),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_OUT_AT_LOCATION_ACTION,
            new ToggleAltModeNavigation(
                source, bindingsEnabled, historySink),
            navigable),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_IN_TO_LAYER_ACTION,
            new PlainNavigation(source, historySink),
            navigable),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION,
            new ModeNavigation(source, historySink),
            navigable),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_OUT_TO_LAYER_ACTION,
            new AltNavigation(source, historySink),
            navigable),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_OUT_TO_LAYER_AT_LOCATION_ACTION,
            new AltModeNavigation(source, historySink),
            navigable),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_TO_BOTTOM_ACTION,
            new SelectedLayerNavigation(source, historySink),
            navigable,
            displayState),
        new ActionBase<NavigationAction>(
            NavigationAction.TOGGLE_BOTTOM_ZOOM_ACTION,
            new LayerSwapNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_TO_MAGNIFICATION_LEVEL_ACTION,
            new ZoomLevelNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_TO_MAGNIFICATION_INDEX_ACTION,
            new ZoomNavigation(
                source, bindingsEnabled, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.ZOOM_TO_MAGNIFICATION_ACTION,
            new MagnificationNavigation(
                source, bindingsEnabled, historySink),
            navigable,
            displayState),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_TO_FIT_SLIDE_ACTION,
            new OptionalLayerNavigation(source, historySink),
            navigable,
            displayState,
            edgeSource,
            enoughMemoryModifier),
        new ActionBase<NavigationAction>(
            NavigationAction.ZOOM_TO_FIT_WIDTH_ACTION,
            new ImageLayerNavigation(source, historySink),
            navigable,
            displayState,
            edgeSource,
            enoughMemoryModifier),
        new ActionBase<NavigationAction>(
            NavigationAction.TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION,
            new LayerToggleNavigation(source, historySink),
            navigable,
            displayState,
            edgeSource,
            enoughMemoryModifier),
        new ActionBase<NavigationAction>(
            NavigationAction.Z_LEVEL_ABOVE_ACTION,
            new FlipNavigation(source, historySink),
            navigable,
            displayState),
        new ActionBase<NavigationAction>(
            NavigationAction.Z_LEVEL_BELOW_ACTION,
            new FlopNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.Z_LEVEL_ACTION,
            new AbsoluteNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.Z_LEVEL_INDEX_ACTION,
            new IndexNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.NAVIGATE_TO_CANVAS_ROI_ACTION,
            new ScaleNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.NAVIGATE_TO_EXACT_CANVAS_ROI_ACTION,
            new ToggleNavigation(
                source, bindingsEnabled, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.NAVIGATE_TO_IMAGE_ROI_ACTION,
            new FitNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.NAVIGATE_TO_RAW_STATE_ACTION,
            new FullLocationNavigation(source, historySink),
            navigable,
            displayState),
        new GenericActionGroup<>(
            NavigationAction.SET_VIEWPORT_ACTION,
            new ParameterSetter(
                NavigationParameter.VIEWPORT_PARAMETER,
                source)),
        new GenericActionGroup<>(
            NavigationAction.NAVIGATE_TO_LAYER_ACTION,
            new ParameterSetter(
                NavigationParameter.VIRTUAL_LAYER_PARAMETER,
                source)),
        new ActionGroupNavigation(
            NavigationAction.HISTORY_BACKWARDS_ACTION,
            source,
            previousHistory,
            nextHistory,
            navigable,
            displayState),
        new ActionGroupNavigation(
            NavigationAction.HISTORY_FORWARDS_ACTION,
            source,
            nextHistory,
            previousHistory,
            navigable,
            displayState));
  }
}
