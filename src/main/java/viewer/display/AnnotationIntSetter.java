/*
 * Builds actions that set the line width of the pair's model (first) to its Integer (second); the
 * action name is ignored.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

class AnnotationIntSetter implements ActionFactory<Pair<AnnotationModel, Integer>> {
  @Override
  public Action2 createAction(final Pair<AnnotationModel, Integer> pair, final String actionName) {
    return new Action2() {
      @Override
      public void run() throws Exception {
        pair.first.setLineWidth(pair.second);
      }
    };
  }
}
