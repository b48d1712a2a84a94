/*
 * Fits the given bounds into the viewport through NavigationTransforms.fitToViewport, inside
 * ValueNavigation's transaction, which records a history element before the change.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class FitNavigation extends ValueNavigation<Bounds> {
  FitNavigation(
      final StateSource<NavigationParameter> source,
      final HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void apply(
      Bounds value,
      ParameterEditor<NavigationParameter> edits) {
    NavigationTransforms.fitToViewport(value, edits);
  }
}
