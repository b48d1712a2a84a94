/*
 * Passes the given location to NavigationTransforms.shiftLocation, unlike
 * LocationDisplayNavigation, which calls setLocation. History is recorded by ValueNavigation
 * around the change.
 */
package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class LocationNavigation
    extends ValueNavigation<RelativeLocation> {
  LocationNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void apply(
      RelativeLocation location,
      ParameterEditor<NavigationParameter> edits) {
    NavigationTransforms.shiftLocation(location, edits);
  }
}
