/*
 * Switches to the resolution that SlideLevelUtils finds for an integer index on the current
 * layout, keeping the zoom. It does this by replacing the virtual layer inside ValueNavigation's
 * transaction.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

class IndexNavigation extends ValueNavigation<Integer> {
  IndexNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected void apply(
      Integer value,
      ParameterEditor<NavigationParameter> edits) {
    ImageLayer layer =
        edits.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
    ImageLayout level = layer.getLevel();

    // The same level supplies both the lookup and the new layer, so only the resolution differs.
    Resolution resolution =
        SlideLevelUtils.findLayer(value, level);
    ImageLayer next =
        level.viewportFor(layer.getZoom(), resolution);
    edits.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, next);
  }
}
