/*
 * Builds the tasks that make a media set current. Each task publishes the new set and rebinds the
 * shared slide holder to a slide taken from the slide cache, after releasing the slide it held
 * before. A request for the set already shown yields Action2.NONE, while the empty set is always
 * switched and is shown with a placeholder slide in the failed state. For a composite set the
 * slide is looked up by its first child's layer.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.Action2;
import viewer.display.ActionFactory;
import viewer.display.AnnotationLayer;
import viewer.display.ChangeListener4;
import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.MediaInfo;
import viewer.display.Messages;
import viewer.display.MutableValue;
import viewer.display.ObservableValue;
import viewer.display.Cache;
import viewer.display.ValueHolder;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.event.EventBus;

/**
 * Creates tasks that switch the displayed media set and its slide.
 */
class MediaSwitchTaskFactory implements ActionFactory<MediaSetItem> {

  /**
   * Shared with the rest of the display; each task rewrites both this holder and the slide holder.
   */
  private final MutableValue<MediaSetItem> mediaSetHolder;

  private final ValueHolder<DisplayedSlideDescription> slideHolder;
  private final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache;
  private final EventBus notifier;

  public MediaSwitchTaskFactory(MutableValue<MediaSetItem> mediaSetHolder,
      ValueHolder<DisplayedSlideDescription> slideHolder,
      Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache,
      EventBus notifier) {

    this.mediaSetHolder = mediaSetHolder;
    this.slideHolder = slideHolder;
    this.slideCache = slideCache;
    this.notifier = notifier;

  }

  @Override
  public Action2 createAction(final MediaSetItem mediaSet, String resolvedValue) {
    // Checked when the task is created; run compares again against whatever set is current when it
    // executes.
    if (isCurrent(mediaSet)) {
      return Action2.NONE;
    }

    return new Action2() {

      @Override
      public void run() throws Exception {

        // An identity check, so only the EMPTY constant itself takes this branch.
        if (mediaSet == MediaSetItem.EMPTY) {
          // An empty media set is shown with the failed placeholder slide.
          applySlide(MediaSetItem.EMPTY, new FailedSlideHolder());
        } else if (!ObjectUtils.equalsSafe(mediaSet, mediaSetHolder.getValue())) {
          // The title is passed as the message argument, or the layer id when the title is empty.
          notifier.info("imagedisplay", Messages.get("viewer.imagedisplay.info.switching_image",
              new Object[] { TextUtils.isEmpty(mediaSet.getTitle()) ? mediaSet.getLayer()
                  .getId() : mediaSet.getTitle() }));
          applySlide(
              mediaSet,
              slideCache.get(toSlideKey(mediaSet)));
        }
      }
    };
  }

  /**
   * Releases the existing slide, updates the current mediaset and slide holders with new values.
   */
  private void applySlide(MediaSetItem mediaSet, ObservableValue<DisplayedSlideDescription> newSlide) {
    // The old slide goes back to the cache before the holder is cleared, and the media set is
    // reset and then set before the holder is bound to the new slide. Code that reads the media
    // set on a slide change, such as ImageDisplayView's composite check, then finds the new set
    // already in place.
    slideCache.release(slideHolder.getSource());
    slideHolder.set(DisplayedSlideDescription.EMPTY);
    mediaSetHolder.reset();
    mediaSetHolder.set(mediaSet);
    slideHolder.bindTo(newSlide);
  }

  private boolean isCurrent(MediaSetItem mediaSet) {
    return mediaSet != MediaSetItem.EMPTY &&
        ObjectUtils.equalsSafe(mediaSet, this.mediaSetHolder.getValue());
  }

  private static AnnotationLayer toSlideKey(MediaSetItem mediaSet) {
    // A composite set with no children maps to AnnotationLayer.EMPTY.
    if (mediaSet.isComposite()) {
      if (mediaSet.getCount() > 0) {
        return CollectionUtils.first(mediaSet.getChildren()).getLayer();
      }
      return AnnotationLayer.EMPTY;
    }
    return mediaSet.getLayer();
  }

  /**
   * A fixed slide in the FAILED state with the default image format, so ImageDisplayView shows its
   * not-found image and InitialViewManager treats it as having no slide. Its listener methods do
   * nothing, so it never reports a change.
   */
  private static class FailedSlideHolder implements ObservableValue<DisplayedSlideDescription> {

    private final DisplayedSlideDescription failedDescription = new DisplayedSlideDescription() {
      @Override
      public MediaSetItem getMediaSet() {
        return MediaSetItem.EMPTY;
      }

      @Override
      public AnnotationLayer getPresentation() {
        return AnnotationLayer.EMPTY;
      }

      @Override
      public MediaInfo getRenderMode() {
        return MediaInfo.empty;
      }

      @Override
      public ImageLayout getFormat() {
        return VirtualSlideFactory.DEFAULT_IMAGE;
      }

      @Override
      public MediaState getMediaState() {
        return MediaState.FAILED;
      }
    };

    @Override
    public void addListener(
        ChangeListener4<ObservableValue<DisplayedSlideDescription>, DisplayedSlideDescription> adapter) {
    }

    @Override
    public void removeListener(
        ChangeListener4<ObservableValue<DisplayedSlideDescription>, DisplayedSlideDescription> adapter) {
    }

    public DisplayedSlideDescription getDescription() {
      return failedDescription;
    }

    @Override
    public DisplayedSlideDescription getValue() {
      return getDescription();
    }
  }
}
