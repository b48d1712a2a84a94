/*
 * Steps the current layout to the next resolution while keeping the zoom, replacing the virtual
 * layer.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

class FlipNavigation extends NavigationHandler {
  FlipNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void handleNavigation(
      ParameterEditor<NavigationParameter> edits) {
    ImageLayer layer =
        edits.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
    Resolution resolution = layer.getResolution();

    // When the resolution is absolute, no layer is set, but NavigationHandler still pushes a
    // history entry.
    if (!resolution.isAbsolute()) {
      ImageLayout level = layer.getLevel();

      ImageLayer next =
          level.viewportFor(layer.getZoom(), resolution.getNextResolution());
      edits.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, next);
    }
  }
}
