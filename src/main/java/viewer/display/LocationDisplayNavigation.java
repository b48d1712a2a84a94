/*
 * Moves the view center to the given location with NavigationTransforms.setLocation.
 * LocationNavigation, by contrast, calls shiftLocation with its value. History is recorded by
 * ValueNavigation.
 */
package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class LocationDisplayNavigation
    extends ValueNavigation<RelativeLocation> {
  LocationDisplayNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void apply(
      RelativeLocation location,
      ParameterEditor<NavigationParameter> edits) {
    NavigationTransforms.setLocation(location, edits);
  }
}
