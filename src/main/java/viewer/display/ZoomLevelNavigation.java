/*
 * Value navigation that sets an explicit ZoomLevel through setZoomLevel, the same transform that
 * MagnificationNavigation uses on its level path.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.setZoomLevel;

class ZoomLevelNavigation extends ValueNavigation<ZoomLevel>
{
  ZoomLevelNavigation(final ParameterStore<NavigationParameter> parameters,
                      final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void apply(final ZoomLevel level, final ParameterEditor<NavigationParameter> parameters)
  {
    setZoomLevel(level, parameters);
  }
}
