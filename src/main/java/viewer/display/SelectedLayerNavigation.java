/*
 * Navigation handler that moves the virtual layer to the first zoom of its own level every time it
 * runs. Unlike LayerSwapNavigation it keeps no state, so it never goes back to the previous zoom.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;

class SelectedLayerNavigation extends NavigationHandler
{
  public SelectedLayerNavigation(final ParameterStore<NavigationParameter> parameters,
                                 final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void handleNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    final ImageLayer virtualLayer = parameters.get(VIRTUAL_LAYER_PARAMETER);

    parameters.set(VIRTUAL_LAYER_PARAMETER, virtualLayer.selectZoom(virtualLayer.getLevel().getFirstLevel()));
  }
}
