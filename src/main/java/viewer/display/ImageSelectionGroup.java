/*
 * Builds the image-selection actions for a viewer and gates each one's enabled state on the
 * displayed slide. create tracks the shared ActionAttachment and every condition with one
 * ButtonFactory, which is passed to the group as its Destroyable. Each action pairs an editing
 * factory on the shared selection state with one slide condition and the display-context state.
 * attach later binds all of them to a command factory through the shared attachment.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import viewer.display.ActionContext;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayContext2;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionAction;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

public class ImageSelectionGroup extends ActionSet<ImageSelectionAction>
{
  /**
   * The same attachment is passed to every action built by create, and attach delegates to it.
   */
  private final ActionAttachment actionGroup;

  private ImageSelectionGroup(
    ActionAttachment actionGroup,
    Destroyable destroyable,
    ActionDefinition<ImageSelectionAction>... items)
  {
    super(destroyable, items);
    this.actionGroup = actionGroup;
  }

  public ActionResult attach(ActionModifier commandFactory)
  {
    return actionGroup.attach(commandFactory);
  }
  
  public static ImageSelectionGroup create(
    final StateSource<ImageSelectionParameter> selectionState,
    ObservableValue<DisplayedSlideDescription> slideSource,
    final ObservableValue<InteractiveImageDisplayContext.State> stateSource)
  {
    // Tracking each condition in this registry ties its lifetime to the group, which receives the
    // registry as its Destroyable.
    ButtonFactory registry = new ButtonFactory();
    ActionAttachment actionGroup = registry.track(new ActionAttachment());
    ActionModifier imageCount = registry.track(new ImageCountCondition(slideSource));
    ActionModifier displayContext = registry.track(new ImageDisplayContext2(stateSource));
    ActionModifier imageIndex = registry.track(new ImageIndexCondition(slideSource));
    ActionModifier imageLevel = registry.track(new ImageLevelCondition(slideSource));
       
    // Conditions by action: backward, order, forward and weight need more than one layer;
    // brightness and real-value adjustment need a fluorescence image index; activation, toggling
    // and applying slide defaults need at least one image. All of them also depend on the
    // display-context state.
    return new ImageSelectionGroup(
      actionGroup,
      registry,
      new GenericActionGroup<>(
        ImageSelectionAction.MOVE_BACKWARD,
        new MoveSelectionBackward(selectionState),
        actionGroup,
        imageIndex,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.SET_ORDER,
        new ParameterSetAction(ImageSelectionParameter.ORDER, selectionState),
        actionGroup,
        imageIndex,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.MOVE_FORWARD,
        new MoveSelectionForward(selectionState),
        actionGroup,
        imageIndex,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.WEIGHT,
        new ImageSelectionWeightAction(selectionState),
        actionGroup,
        imageIndex,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.BRIGHTNESS,
        new BrightnessAdjustment(selectionState),
        actionGroup,
        imageLevel,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.REAL_VALUE,
        new RealValueAdjustment(selectionState),
        actionGroup,
        imageLevel,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.SET_ACTIVE,
        new ParameterSetAction(ImageSelectionParameter.ACTIVE, selectionState),
        actionGroup,
        imageCount,
        displayContext),
      new GenericActionGroup<>(
        ImageSelectionAction.TOGGLE,
        new ImageSelectionToggle(selectionState),
        actionGroup,
        imageCount,
        displayContext),
      new ActionBase<>(
        ImageSelectionAction.APPLY_SLIDE_DEFAULTS,
        new ApplySlideSelection(selectionState, slideSource),
        actionGroup,
        imageCount,
        displayContext));
  }

  /**
   * Enables its actions only while the displayed slide has at least one image, and signals a state
   * change whenever the slide description changes.
   */
  private static class ImageCountCondition extends ActionStateBase
    implements ValueListener<DisplayedSlideDescription>
  {
    private final ObservableValue<DisplayedSlideDescription> slideSource;

    private ImageCountCondition(
      ObservableValue<DisplayedSlideDescription> slideSource)
    {
      this.slideSource = slideSource;
      // Registering in the constructor means the condition listens from creation, so destroy must
      // run for the listener to be removed.
      this.slideSource.addListener(this);
    }
    
    @Override
    public void destroy()
    {
      // The finally block lets the base cleanup run even when removing the listener throws.
      try
      {
        slideSource.removeListener(this);
      }
      finally
      {
        super.destroy();
      }
    }

    @Override
    protected boolean isEnabled(ActionContext context, String id)
    {
      DisplayedSlideDescription slideDescription = slideSource.get();
      // Reads the current slide on each query instead of keeping the value from the last change
      // event, so the answer comes from the source at query time.
      return slideDescription.getFormat().getSlide().getImageCount() > 0;
    }

    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
      DisplayedSlideDescription newValue)
    {
      // The new value is ignored; the change only prompts a fresh isEnabled check, which
      // recomputes from the source.
      fireStateChanged();
    }
  }

  /**
   * Same listening and cleanup pattern as ImageCountCondition, but enabled only when the slide has
   * more than one layer, so a layer count of 1 disables the reorder and weight actions.
   */
  private static class ImageIndexCondition extends ActionStateBase
    implements ValueListener<DisplayedSlideDescription>
  {
    private final ObservableValue<DisplayedSlideDescription> slideSource;

    private ImageIndexCondition(
      ObservableValue<DisplayedSlideDescription> slideSource)
    {
      this.slideSource = slideSource;
      this.slideSource.addListener(this);
    }
    
    @Override
    public void destroy()
    {
      try
      {
        slideSource.removeListener(this);
      }
      finally
      {
        super.destroy();
      }
    }

    @Override
    protected boolean isEnabled(ActionContext context, String id)
    {
      DisplayedSlideDescription slideDescription = slideSource.get();
      return slideDescription.getFormat().getSlide().getLayerCount() > 1;
    }

    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
      DisplayedSlideDescription newValue)
    {
      fireStateChanged();
    }
  }
  
  /**
   * Same pattern again, enabled when the slide reports a fluorescence image index of 0 or more; a
   * negative index such as -1 disables brightness and real-value adjustment.
   */
  private static class ImageLevelCondition extends ActionStateBase
    implements ValueListener<DisplayedSlideDescription>
  {
    private final ObservableValue<DisplayedSlideDescription> slideSource;

    private ImageLevelCondition(
      ObservableValue<DisplayedSlideDescription> slideSource)
    {
      this.slideSource = slideSource;
      this.slideSource.addListener(this);
    }
    
    @Override
    public void destroy()
    {
      try
      {
        slideSource.removeListener(this);
      }
      finally
      {
        super.destroy();
      }
    }

    @Override
    protected boolean isEnabled(ActionContext context, String id)
    {
      DisplayedSlideDescription slideDescription = slideSource.get();
      return slideDescription.getFormat().getSlide().getFluorescenceImageIndex() >= 0;
    }

    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
      DisplayedSlideDescription newValue)
    {
      fireStateChanged();
    }
  }
}
