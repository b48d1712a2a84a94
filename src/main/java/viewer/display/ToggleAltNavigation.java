/*
 * Zoom-out navigation with no input value whose method depends on a shared Boolean holder: true
 * uses zoomOut and false uses stepZoomOut. The holder is read on each call, so a change takes
 * effect immediately.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.zoomOut;
import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.stepZoomOut;

class ToggleAltNavigation extends NavigationHandler
{
  ToggleAltNavigation(final ParameterStore<NavigationParameter> parameters,
                      final Holder<Boolean> enabled,
                      final HistorySink historySink)
  {
    super(parameters, historySink);
    this.enabled = enabled;
  }

  @Override
  protected void handleNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    if(enabled.get())
      zoomOut(parameters);
    else
      stepZoomOut(parameters);
  }

  private final Holder<Boolean> enabled;
}
