/*
 * Rotates the view by a fixed signed step through NavigationTransforms.rotateBy; NavigationActions
 * uses 1 and -1. It extends ParameterAction directly, so no history entry is pushed.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class StepNavigation
    extends ParameterAction<NavigationParameter> {

  private final int step;

  StepNavigation(int step, StateSource<NavigationParameter> source) {
    super(source);
    this.step = step;
  }

  @Override
  public void navigate(
      ParameterEditor<NavigationParameter> edits) {
    NavigationTransforms.rotateBy(step, edits);
  }

}
