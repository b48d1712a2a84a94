/*
 * Conditional navigation that toggles between the layer fitting the viewport and the view the user
 * had before. If the fitting layer's zoom differs from the current zoom, it saves the current
 * layer and center and then switches. If the zooms already match, it restores the saved layer and
 * center.
 */
package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.CENTER_PARAMETER;
import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;

class LayerToggleNavigation extends ConditionalNavigation
{
  LayerToggleNavigation(final ParameterStore<NavigationParameter> parameters,
                        final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void applyNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    final ImageLayer layer = parameters.get(VIRTUAL_LAYER_PARAMETER);

    final ImageLayer newLayer = fittingViewport(parameters);
    // Zooms are compared by reference with !=.
    if(newLayer.getZoom() != layer.getZoom())
    {
      savedLayer = layer;
      savedCenter = parameters.get(CENTER_PARAMETER);

      parameters.set(VIRTUAL_LAYER_PARAMETER, newLayer);
    }
    else
    {
      // A restore happens only if the saved layer is on the current level. Otherwise the call
      // changes nothing and the saved state is kept.
      if(savedLayer != null && savedLayer.getLevel() == layer.getLevel())
      {
        parameters.set(VIRTUAL_LAYER_PARAMETER, savedLayer);
        parameters.set(CENTER_PARAMETER, savedCenter);
        savedLayer = null;
        savedCenter = null;
      }
    }
  }

  private ImageLayer savedLayer;
  private RelativeLocation savedCenter;
}
