/*
 * Navigation handler that takes no input value. It applies stepZoomIn to the parameter editor each
 * time the base class calls handleNavigation.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.stepZoomIn;

class PlainNavigation extends NavigationHandler
{
  public PlainNavigation(final ParameterStore<NavigationParameter> parameters, final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void handleNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    stepZoomIn(parameters);
  }
}
