package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action factory that sets the annotation's last frame to the current frame, unless that lies before its first frame.
 */
class FirstFrameSetter implements ActionFactory<AnnotationModel> {
  private final ValueSource2<Integer> frameSource;

  FirstFrameSetter(final ValueSource2<Integer> frameSource) {
    this.frameSource = frameSource;
  }

  @Override
  public Action2 createAction(final AnnotationModel model, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        final int oldFirstFrame = model.getAnnotation().getFirstFrame();
        final int newLastFrame = frameSource.getValue();
        // A negative first frame skips the check. For example, with first 10, current 7 changes
        // nothing and current 12 sets the last frame to 12.
        if (oldFirstFrame < 0 || newLastFrame >= oldFirstFrame) {
          model.setLastFrame(newLastFrame);
        }
      }
    };
  }
}
