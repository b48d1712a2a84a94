package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action factory that sets the model's magnification index to that of the displayed slide.
 */
class SlideAnnotationSetter implements ActionFactory<AnnotationModel> {
  private final ValueSource2<PaintedImagePosition> slideSource;

  SlideAnnotationSetter(final ValueSource2<PaintedImagePosition> slideSource) {
    this.slideSource = slideSource;
  }

  @Override
  public Action2 createAction(final AnnotationModel model, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        // The scale is read when the action runs, so it matches the view at that moment rather
        // than at creation.
        model.setRelMagIdx(slideSource.getValue().getLayout().getScale());
      }
    };
  }
}
