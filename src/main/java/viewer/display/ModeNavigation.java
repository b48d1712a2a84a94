/*
 * Navigation driven by a MediaOrigin value. apply passes the value and the parameter editor from
 * ValueNavigation to stepZoomInAt, mirroring AltModeNavigation, which uses stepZoomOutAt.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.stepZoomInAt;

class ModeNavigation extends ValueNavigation<MediaOrigin>
{
  ModeNavigation(final ParameterStore<NavigationParameter> parameters,
                 final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void apply(final MediaOrigin mode,
                       final ParameterEditor<NavigationParameter> parameters)
  {
    stepZoomInAt(mode, parameters);
  }
}
