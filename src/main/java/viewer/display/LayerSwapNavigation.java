/*
 * Swaps the virtual layer between the first zoom of its level and the zoom it had before. The
 * first call stores the current zoom in pendingLayer and switches to the first zoom. The next call
 * restores the stored zoom and clears pendingLayer.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;

class LayerSwapNavigation extends NavigationHandler
{
  LayerSwapNavigation(final ParameterStore<NavigationParameter> parameters,
                      final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void handleNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    final ImageLayer virtualLayer = parameters.get(VIRTUAL_LAYER_PARAMETER);
    final ZoomLevel zoom;
    if(pendingLayer != null)
    {
      zoom = pendingLayer;
      pendingLayer = null;
    }
    else
    {
      zoom = virtualLayer.getLevel().getFirstLevel();
      pendingLayer = virtualLayer.getZoom();
    }
    parameters.set(VIRTUAL_LAYER_PARAMETER, virtualLayer.selectZoom(zoom));
  }

  /**
   * Null means no swap is pending. This state is kept per handler instance across calls.
   */
  private ZoomLevel pendingLayer = null;
}
