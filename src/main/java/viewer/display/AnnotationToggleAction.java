/*
 * Builds actions that toggle an annotation on or off under a page key. Group models go through the
 * AnnotationModels helpers, which switch selection for the whole group. Single models flip their
 * own visibility. When turning on, the displayed frame may first jump to the annotation's first
 * frame. Either branch ends by running the clear action with the same action name.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.util.List;

/**
 * Action factory for toggling an annotation model.  May apply to any single annotation or group annotation, but
 * properly handles the group nature of the latter.
 */
class AnnotationToggleAction implements ActionFactory<AnnotationModel> {
  private final AnnotationModelCollection modelStore;
  private final Page selectionKey;
  private final Action2 clearAction;
  private final ActionGroup<Integer> frameAction;
  private final ValueSource2<Integer> frameSource;

  AnnotationToggleAction(final AnnotationModelCollection modelStore,
                         final Action2 clearAction,
                         final ActionGroup<Integer> frameAction,
                         final ValueSource2<Integer> frameSource,
                         final Page selectionKey) {
    this.modelStore = modelStore;
    this.clearAction = clearAction;
    this.frameAction = frameAction;
    this.frameSource = frameSource;
    this.selectionKey = selectionKey;
  }

  @Override
  public Action2 createAction(final AnnotationModel model, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        // The group check picks the branch, so a group is never toggled through its own visibility
        // flag.
        if (AnnotationModels.isGroupModel(model)) {
          toggleGroup(model, actionName);
        } else {
          toggleSingle(model, actionName);
        }
        // This runs after both branches, including when a toggle turns the annotation off.
        clearAction.perform(actionName);
      }
    };
  }

  private void toggleGroup(final AnnotationModel model, final String actionName) {
    // The canSelectAll result is taken as the group's current state and inverted. For example,
    // true gives false, so the group is deselected and no frame jump happens.
    final boolean oldSelected = AnnotationModels.canSelectAll(model, modelStore, selectionKey);
    final boolean newSelected = !oldSelected;
    if (newSelected) {
      final List<AnnotationModel> modelList = AnnotationModels.getGroupMembers(model, modelStore);
      // Only the first member decides the frame jump. An empty group skips the jump but is still
      // toggled below.
      if (!modelList.isEmpty()) {
        selectFirstFrame(modelList.get(0), actionName);
      }
    }
    // The selection is applied after any frame change, so the new selection sees the updated
    // frame.
    AnnotationModels.setSelectedWithGroup(model, newSelected, modelStore, selectionKey);
  }

  private void toggleSingle(final AnnotationModel model, final String actionName) {
    final boolean oldVisible = model.isVisible(selectionKey);
    final boolean newVisible = !oldVisible;
    if (newVisible) {
      // Moving to the first frame comes before the model is made visible.
      selectFirstFrame(model, actionName);
    }
    model.setVisible(newVisible, selectionKey);
  }

  private void selectFirstFrame(final AnnotationModel model, final String actionName) {
    // The frame action runs only when isOutsideFrame reports the current frame outside the model's
    // range. It then moves to the annotation's first frame.
    if (AnnotationSelectApplier.isOutsideFrame(frameSource.getValue(), model)) {
      frameAction.perform(model.getAnnotation().getFirstFrame(), actionName);
    }
  }
}
