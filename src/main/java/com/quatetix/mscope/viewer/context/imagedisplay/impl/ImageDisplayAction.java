/*
 * Defines four image display commands, each paired with a typed action context that says what kind
 * of value the command carries, and builds the action set that binds those contexts to their task
 * factories. createActions wires the shared media holder, slide holder, slide cache and event bus
 * into the factories. The by-identifier factory is handed the media switch group, so that group
 * has to exist before the factory is created. The reset command has no factory of its own and is
 * served by the given factory provider.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.ActionSetImpl;
import viewer.display.AnnotationLayer;
import viewer.display.EnumActionContext;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetHolder;
import viewer.display.MutableValue;
import viewer.display.ObservableValue;
import viewer.display.Cache;
import viewer.display.ValueHolder;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.event.EventBus;

/**
 * Defines the commands that can be executed by the image display tasks.
 */
public enum ImageDisplayAction {
  /**
   * Switches the display to the media specified by the action value.
   */
  SWITCH_MEDIA,
  /**
   * Switches the display to the media found for the identifier given as the action value.
   */
  SWITCH_MEDIA_BY_IDENTIFIER,
  /**
   * Switches to the slide specified by the action value.
   */
  SWITCH_SLIDE,
  /**
   * Requests the initial view policies to be applied to the image viewport.
   */
  RESET_INITIAL_VIEW;


  /**
   * Carries a MediaSetItem as its value; in createActions it is served by a
   * MediaSwitchTaskFactory.
   */
  public static final GenericActionContext<MediaSetItem, ImageDisplayAction> switchMediaAction =
      new EnumGenericContext<MediaSetItem, ImageDisplayAction>(SWITCH_MEDIA);

  /**
   * Carries a MediaIdentifier rather than the media set itself; its factory also receives the
   * media switch group and the media request cache.
   */
  public static final GenericActionContext<MediaIdentifier, ImageDisplayAction>
      switchMediaByIdentifierAction = new EnumGenericContext<MediaIdentifier, ImageDisplayAction>(
      SWITCH_MEDIA_BY_IDENTIFIER);

  /**
   * Carries the AnnotationLayer that SlideSwitchTaskFactory uses as the key into the slide cache.
   */
  public static final GenericActionContext<AnnotationLayer, ImageDisplayAction> switchSlideAction =
      new EnumGenericContext<AnnotationLayer, ImageDisplayAction>(SWITCH_SLIDE);
  
  /**
   * Carries no value, so it uses a plain action context instead of a generic one.
   */
  public static final ActionContext<ImageDisplayAction> resetViewAction =
      new EnumActionContext<ImageDisplayAction>(RESET_INITIAL_VIEW);
  
  /**
   * Lists the four contexts as entries only, with no factories attached; createActions builds the
   * executable set from the same contexts.
   */
  static final ActionSet<ImageDisplayAction> actions = new ActionSetImpl<ImageDisplayAction>(
      new ActionEntry<ImageDisplayAction>(switchMediaAction),
      new ActionEntry<ImageDisplayAction>(switchMediaByIdentifierAction),
      new ActionEntry<ImageDisplayAction>(switchSlideAction),
      new ActionEntry<ImageDisplayAction>(resetViewAction));
  
  /**
   * Creates the tasks used to drive the virtual image view. 
   *
   */
  public static ActionSetImpl<ImageDisplayAction> createActions(
      MutableValue<MediaSetItem> currentMediaSet,
      ValueHolder<DisplayedSlideDescription> currentSlide,
      Cache<AnnotationLayer,ObservableValue<DisplayedSlideDescription>> slideCache,
      ValueSource2<MediaSetHolder> mediaRequestCache,
      ActionModifier modifier,
      ActionFactoryProvider factoryProvider,
      EventBus notifier) {

    // Kept in a local variable because the same group instance is both returned in the set and
    // passed into SwitchMediaByIdentifierTaskFactory, so it must be created first.
    GenericActionGroup<MediaSetItem, ImageDisplayAction> switchMedia =
        new GenericActionGroup<MediaSetItem, ImageDisplayAction>(
            ImageDisplayAction.switchMediaAction,
            new MediaSwitchTaskFactory(currentMediaSet, currentSlide, slideCache, notifier),
            modifier);

    // Destroyable.NONE is passed ahead of the four actions, which follow the enum's order; the
    // reset action is built from the factory provider because its context carries no value to hand
    // to a typed factory.
    return new ActionSetImpl<ImageDisplayAction>(
        Destroyable.NONE,
        switchMedia,
        new GenericActionGroup<MediaIdentifier, ImageDisplayAction>(
            switchMediaByIdentifierAction,
            new SwitchMediaByIdentifierTaskFactory(switchMedia, mediaRequestCache, notifier),
            modifier),
        new GenericActionGroup<AnnotationLayer, ImageDisplayAction>(
            switchSlideAction,
            new SlideSwitchTaskFactory(currentSlide, slideCache),
            modifier),
        new ActionBase<ImageDisplayAction>(
            resetViewAction,
            factoryProvider));
  }
}
