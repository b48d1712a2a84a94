/*
 * Builds tasks that rebind the shared slide holder to the slide cached for a given annotation
 * layer, and returns Action2.NONE when that layer is already the presentation being shown.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.Action2;
import viewer.display.ActionFactory;
import viewer.display.AnnotationLayer;
import viewer.display.ObservableValue;
import viewer.display.Cache;
import viewer.display.ValueHolder;

import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * Creates tasks that switch the displayed slide, taking the new slide from the slide cache.
 */
class SlideSwitchTaskFactory implements ActionFactory<AnnotationLayer> {

  private final ValueHolder<DisplayedSlideDescription> slideHolder;
  private final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache;

  SlideSwitchTaskFactory(ValueHolder<DisplayedSlideDescription> undoableSource,
      Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> cache) {

    this.slideHolder = undoableSource;
    this.slideCache = cache;
  }

  @Override
  public Action2 createAction(final AnnotationLayer layer, String resolvedValue) {

    // Compared when the task is created, not when it runs.
    if (ObjectUtils.equalsSafe(layer, slideHolder.getValue().getPresentation())) {
      return Action2.NONE;
    }

    return new Action2() {

      @Override
      public void run() throws Exception {
        // The old source goes back to the cache first, then the holder passes through EMPTY before
        // it binds to the slide cached for the layer. Unlike a media switch, the media set holder
        // is not touched.
        slideCache.release(slideHolder.getSource());
        slideHolder.set(DisplayedSlideDescription.EMPTY);
        slideHolder.bindTo(slideCache.get(layer));
      }
    };
  }

}
