/*
 * Double-valued zoom navigation. While the enabled holder is true the value goes to
 * setZoomAbsolute, and otherwise it goes to setZoomFactor. The holder is read on each apply, so
 * the same number can be interpreted differently from one call to the next.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.setZoomAbsolute;
import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.setZoomFactor;

class ZoomNavigation extends ValueNavigation<Double>
{
  ZoomNavigation(final ParameterStore<NavigationParameter> parameters,
                 final Holder<Boolean> enabled,
                 final HistorySink historySink)
  {
    super(parameters, historySink);
    this.enabled = enabled;
  }

  @Override
  protected void apply(final Double zoom, final ParameterEditor<NavigationParameter> parameters)
  {
    if(enabled.get())
      setZoomAbsolute(zoom, parameters);
    else
      setZoomFactor(zoom, parameters);
  }

  private final Holder<Boolean> enabled;
}
