/*
 * Builds actions that set the title of the pair's model (first) to the pair's String (second); the
 * action name is ignored.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class AnnotationNameSetter implements ActionFactory<Pair<AnnotationModel, String>> {
  @Override
  public Action2 createAction(final Pair<AnnotationModel, String> pair, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        pair.first.setTitle(pair.second);
      }
    };
  }
}
