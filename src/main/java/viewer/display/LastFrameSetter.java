package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action factory that sets the annotation's first frame to the current frame, unless that lies after its last frame.
 */
class LastFrameSetter implements ActionFactory<AnnotationModel> {
  private final ValueSource2<Integer> frameSource;

  LastFrameSetter(final ValueSource2<Integer> frameSource) {
    this.frameSource = frameSource;
  }

  @Override
  public Action2 createAction(final AnnotationModel model, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        final int oldLastFrame = model.getAnnotation().getLastFrame();
        final int newFirstFrame = frameSource.getValue();
        // A negative last frame skips the check. For example, with last 20, current 25 changes
        // nothing and current 15 sets the first frame to 15.
        if (oldLastFrame < 0 || newFirstFrame <= oldLastFrame) {
          model.setFirstFrame(newFirstFrame);
        }
      }
    };
  }
}
