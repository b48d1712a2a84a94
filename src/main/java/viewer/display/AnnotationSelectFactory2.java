/*
 * Builds actions that make a given model the selected one under a page key, held in a shared model
 * collection.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

/**
 * Factory for creating an action that sets an annotation model's selected status.
 */
class AnnotationSelectFactory2 implements ActionFactory<AnnotationModel> {
  private final AnnotationModelCollection modelStore;
  private final Page selectionKey;

  AnnotationSelectFactory2(final AnnotationModelCollection modelStore,
                           final Page selectionKey) {
    this.modelStore = modelStore;
    this.selectionKey = selectionKey;
  }

  @Override
  public Action2 createAction(final AnnotationModel model,
                               final String actionName) {
    return new Action2() {
      @Override
      public void run() {
        // The collection is asked which model is selected for this same page key, so selection is
        // managed per key.
        final AnnotationModel selected = modelStore.getSelected(selectionKey);
        // Skipping the target itself keeps its flag from being cleared just before it is selected
        // again; null means nothing was selected.
        if (selected != null && selected != model) {
          selected.setSelected(false);
        }
        modelStore.select(model, selectionKey);
      }
    };
  }
}
