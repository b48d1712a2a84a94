/*
 * Builds actions that hand the given model's annotation to a BooleanState consumer; the action
 * name is not used.
 */
package viewer.display;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action factory that passes the model's annotation on to a consumer.
 */
class AnnotationSubmitFactory implements ActionFactory<AnnotationModel> {
  private final BooleanState<Annotation> annotationConsumer;

  AnnotationSubmitFactory(final BooleanState<Annotation> annotationConsumer) {
    this.annotationConsumer = annotationConsumer;
  }

  @Override
  public Action2 createAction(final AnnotationModel model, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        // The annotation is fetched when the action runs, so edits made to the model after the
        // action was created are included.
        annotationConsumer.set(model.getAnnotation());
      }
    };
  }
}
