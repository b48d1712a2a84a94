/*
 * Zoom-in navigation with no input value whose method depends on a shared Boolean holder: true
 * uses zoomIn and false uses stepZoomIn. The holder is read on each call, so a change takes effect
 * immediately.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.zoomIn;
import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.stepZoomIn;

class ToggleZoomNavigation extends NavigationHandler
{
  ToggleZoomNavigation(final ParameterStore<NavigationParameter> parameters,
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
      zoomIn(parameters);
    else
      stepZoomIn(parameters);
  }

  private final Holder<Boolean> enabled;
}
