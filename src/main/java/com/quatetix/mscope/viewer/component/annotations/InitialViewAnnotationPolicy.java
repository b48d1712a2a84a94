/*
 * Shows the configured annotations once when the initial view is applied. frameIndices holds the
 * ids passed in: a single -1 makes every model visible, and other ids select matching models plus
 * models that follow a targeted group. If the first selected non-group annotation starts on
 * another frame, the policy jumps there and waits for that frame's media to become available
 * before showing them. Readiness is taken from the collection's hasSelection, at construction or
 * on the first ANNOTATIONS_READY_EVENT, and listeners are notified at that point.
 */
package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.ImageRendererBase;
import viewer.display.MediaSetListener;
import viewer.display.ObservableValue;
import viewer.display.Page;

import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Initial view policy that shows the configured annotations.
 */
class InitialViewAnnotationPolicy extends ImageRendererBase<InitialViewPolicy> implements InitialViewPolicy,
        Observer {
  private final AnnotationModelCollection annotationModels;
  private final ActionGroup<AnnotationModel> modelAction;
  private final ActionGroup<Integer> frameAction;
  private final List<Integer> frameIndices;
  private final ObservableValue<DisplayedSlideDescription> slideProvider;
  private final Page frameDescriptor;

  /**
   * Volatile because update can set it from whichever thread notifies the collection while
   * isActive reads it.
   */
  private volatile boolean ready = false;

  InitialViewAnnotationPolicy(AnnotationModelCollection models,
          ActionGroup<AnnotationModel> selectOrCreate, ActionGroup<Integer> goToFrame,
          Iterable<Integer> annotationIds,
          ObservableValue<DisplayedSlideDescription> slideProvider, Page frame) {
    annotationModels = models;
    modelAction = selectOrCreate;
    frameAction = goToFrame;
    this.slideProvider = slideProvider;
    frameDescriptor = frame;
    frameIndices = annotationIds != null ? CollectionUtils.toList(annotationIds)
            : Collections.<Integer>emptyList();
    annotationModels.addObserver(this);

    // Starts ready if the collection already has a selection; otherwise update waits for the ready
    // event.
    ready = annotationModels.hasSelection();
  }

  @Override
  public void destroy() {
    try {
      annotationModels.deleteObserver(this);
    } finally {
      super.destroy();
    }
  }

  /**
   * Updates the ready state once the annotations are ready and notifies the listeners.
   */
  @Override
  public void update(Observable source, Object event) {
    // Only an ANNOTATIONS_READY_EVENT from a collection counts, and only while not ready;
    // listeners are notified even when hasSelection is still false, so later ready events can
    // recheck it.
    if (source instanceof AnnotationModelCollection) {
      if (event instanceof ModelEvent) {
        ModelEvent readyEvent = (ModelEvent) event;
        if ("ANNOTATIONS_READY_EVENT".equals(readyEvent.getType()) && !ready) {
          ready = annotationModels.hasSelection();
          notifyListeners(this);
        }
      }
    }
  }

  @Override
  public void apply() {
    // A lone -1 means show everything; otherwise at least one non-null, non-zero entry is needed,
    // and with neither nothing happens.
    if (isAllFrames()) {
      showAll();
    } else if (hasFrameIndices()) {
      showFrameAnnotations();
    }
  }

  @Override
  public void reset() {
    // Reset detaches the observer through destroy; nothing else is undone.
    destroy();
  }

  private void showAll() {
    activateAnnotations(annotationModels);
  }

  private void showFrameAnnotations() {
    // A group model sets groupAction to whether it is targeted, and later models stay included
    // while it is true, until the next group. Example with ids [5] and order G5, A, B, G8, C: G5,
    // A and B are shown; G8 turns the flag off, so C is not.
    boolean groupAction = false;
    final List<AnnotationModel> showableAnnotations =
            new ArrayList<AnnotationModel>(frameIndices.size());
    for (AnnotationModel model: annotationModels) {
      boolean group = model.getAnnotation().getShape() instanceof GroupShape;
      boolean targeted = frameIndices.contains(model.getAnnotation().getId());
      if (group) {
        groupAction = targeted;
      }
      if (targeted || groupAction) {
        showableAnnotations.add(model);
      }
    }

    // Stays -1 when every selected model is a group; since only a frame above 0 causes a jump, a
    // first frame of 0 also activates at once.
    int frame = -1;
    // take the frame number from the first targeted non group annotation
    for (AnnotationModel annotation: showableAnnotations) {
      if (!(annotation.getAnnotation().getShape() instanceof GroupShape)) {
        frame = annotation.getAnnotation().getFirstFrame();
        break;
      }
    }
    // also skip jump if we already are at the target frame
    if (frame > 0
            && (slideProvider.getValue().getMediaSet().getFrameIndex() != frame)) {
      final int targetFrame = frame;
      // The listener is added before the jump so the change is not missed. At the target frame,
      // AVAILABLE activates and unregisters, FAILED unregisters without activating, and any other
      // state keeps listening.
      slideProvider.addListener(new MediaSetListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> value,
                DisplayedSlideDescription description) {
          if (description.getMediaSet().getFrameIndex() == targetFrame) {
            boolean removeListener = false;
            switch (description.getMediaState()) {
              case AVAILABLE:
                activateAnnotations(showableAnnotations);
                removeListener = true;
                break;
              case FAILED:
                removeListener = true;
                break;
            }
            if (removeListener) {
              slideProvider.removeListener(this);
            }
          }
        }
      });
      // Both this jump and the activations below are performed with the source "system".
      frameAction.perform(frame, "system");
    } else {
      activateAnnotations(showableAnnotations);
    }
  }

  private void activateAnnotations(Iterable<AnnotationModel> showableAnnotations) {
    for (AnnotationModel annotation: showableAnnotations) {
      // Models already visible on this page are skipped, so the action runs only for hidden ones.
      if (!annotation.isVisible(frameDescriptor)) {
        modelAction.perform(annotation, "system");
      }
    }
  }

  @Override
  public boolean isApplicable() {
    // A lone -1 counts as applicable because hasFrameIndices accepts any non-zero entry.
    return hasFrameIndices();
  }

  @Override
  public boolean isActive() {
    return ready;
  }

  @Override
  public boolean matches() {
    return true;
  }

  @Override
  public Lifespan getLifespan() {
    return Lifespan.USE_ONCE;
  }

  @Override
  public String getName() {
    return "annotations";
  }

  private boolean isAllFrames() {
    // Example: [-1] shows all; [-1, 5] is not all frames, so showFrameAnnotations looks for ids -1
    // and 5.
    return (frameIndices.size() == 1) && (frameIndices.get(0) == -1);
  }

  private boolean hasFrameIndices() {
    for (Integer i: frameIndices) {
      // Null and zero entries are ignored, so [0] or [null] makes the policy inapplicable and
      // apply does nothing.
      if (i != null && i != 0) {
        return true;
      }
    }
    return false;
  }

}
