package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class AnnotationVisibilitySetter implements ActionFactory<Pair<AnnotationModel, Boolean>> {
  @Override
  public Action2 createAction(final Pair<AnnotationModel, Boolean> pair, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        pair.first.setShowTitle(pair.second);
      }
    };
  }
}
