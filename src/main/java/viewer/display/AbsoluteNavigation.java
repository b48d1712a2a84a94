/*
 * Moves the view to a given resolution on the current layout while keeping the current zoom. It
 * does this by replacing the virtual-layer parameter inside the caller's edit transaction.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

class AbsoluteNavigation extends ValueNavigation<Resolution> {
  AbsoluteNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void apply(
      Resolution value,
      ParameterEditor<NavigationParameter> edits) {
    ImageLayer layer =
        edits.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
    ImageLayout level = layer.getLevel();

    // The layer is rebuilt from the existing level and zoom, so only the resolution changes.
    ImageLayer next = level.viewportFor(layer.getZoom(), value);
    edits.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, next);
  }
}
