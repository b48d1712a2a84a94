/*
 * Conditional navigation that switches to the layer fitting the viewport whenever fittingViewport
 * finds one; a null result leaves the virtual layer unchanged. Unlike LayerToggleNavigation, it
 * saves nothing to restore later.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;

class OptionalLayerNavigation extends ConditionalNavigation
{
  OptionalLayerNavigation(final ParameterStore<NavigationParameter> parameters,
                          final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void applyNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    final ImageLayer newLayer = fittingViewport(parameters);
    if(newLayer != null)
      parameters.set(VIRTUAL_LAYER_PARAMETER, newLayer);
  }
}
