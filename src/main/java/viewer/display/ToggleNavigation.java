/*
 * Fits a region to the viewport in one of two ways chosen by a Boolean source read on each call.
 * When the value is true it fills the viewport; when false it uses the rounded fit. The
 * empty-bounds constant is ignored.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class ToggleNavigation
    extends ValueNavigation<Bounds> {
  private final ValueSource2<Boolean> flag;

  ToggleNavigation(
      StateSource<NavigationParameter> source,
      ValueSource2<Boolean> flag,
      HistorySink handler) {
    super(source, handler);
    this.flag = flag;
  }

  @Override
  protected void apply(
      Bounds value,
      ParameterEditor<NavigationParameter> edits) {
    // The check is by identity with the Bounds.EMPTY constant. Returning here still lets
    // ValueNavigation push its history entry.
    if (value == Bounds.EMPTY) {
      return;
    }

    if (flag.getValue()) {
      NavigationTransforms.fillViewport(value, edits);
    } else {
      NavigationTransforms.fitToViewportRounded(value, edits);
    }
  }
}
