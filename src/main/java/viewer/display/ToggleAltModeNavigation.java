/*
 * Zoom-out navigation at a MediaOrigin whose method depends on a shared Boolean holder: true uses
 * zoomOutAt and false uses stepZoomOutAt. The holder is read on every apply, so flipping it
 * changes the next navigation without rebuilding this object.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.zoomOutAt;
import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.stepZoomOutAt;

class ToggleAltModeNavigation extends ValueNavigation<MediaOrigin>
{
  ToggleAltModeNavigation(final ParameterStore<NavigationParameter> parameters,
                          final Holder<Boolean> enabled,
                          final HistorySink historySink)
  {
    super(parameters, historySink);
    this.enabled = enabled;
  }

  @Override
  protected void apply(final MediaOrigin mode,
                       final ParameterEditor<NavigationParameter> parameters)
  {
    if(enabled.get())
      zoomOutAt(mode, parameters);
    else
      stepZoomOutAt(mode, parameters);
  }

  private final Holder<Boolean> enabled;
}
