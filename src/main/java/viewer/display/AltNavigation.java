/*
 * Navigation handler that takes no input value. Each time the base class calls handleNavigation,
 * it applies stepZoomOut to the editor it is given.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.stepZoomOut;

class AltNavigation extends NavigationHandler
{
  AltNavigation(final ParameterStore<NavigationParameter> parameters,
                final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void handleNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    stepZoomOut(parameters);
  }
}
