/*
 * Steps the current layout to the previous resolution while keeping the zoom, replacing the
 * virtual layer.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

class FlopNavigation extends NavigationHandler {
  FlopNavigation(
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

    // When the resolution is final, no layer is set, but NavigationHandler still pushes a history
    // entry.
    if (!resolution.isFinal()) {
      ImageLayout level = layer.getLevel();

      ImageLayer prev =
          level.viewportFor(layer.getZoom(), resolution.getPreviousResolution());
      edits.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, prev);
    }
  }
}
