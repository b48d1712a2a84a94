/*
 * Fits the given bounds into the viewport using the rounded variant,
 * NavigationTransforms.fitToViewportRounded. ValueNavigation records a history element around the
 * change.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class ScaleNavigation extends ValueNavigation<Bounds> {
  ScaleNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void apply(
      Bounds value,
      ParameterEditor<NavigationParameter> edits) {
    NavigationTransforms.fitToViewportRounded(value, edits);
  }
}
