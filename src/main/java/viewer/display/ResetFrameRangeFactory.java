/*
 * Builds actions that reset the given model's frame range by setting both its first and last frame
 * to -1.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action factory that resets an annotation's frame range.
 */
class ResetFrameRangeFactory implements ActionFactory<AnnotationModel> {
  @Override
  public Action2 createAction(final AnnotationModel model, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        // The frame setters treat a negative bound as unset, so -1 removes both limits.
        model.setFirstFrame(-1);
        model.setLastFrame(-1);
      }
    };
  }
}
