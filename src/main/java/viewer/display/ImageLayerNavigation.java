/*
 * Conditional navigation that replaces the virtual layer with one chosen to fit the viewport. It
 * reads the current layer and its resolution, the rotation and the viewport size, then asks
 * viewportFittingLength for a layer based on the width, the resolution, the rotation and the
 * current level.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.ROTATION_PARAMETER;
import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIEWPORT_PARAMETER;
import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;
import static viewer.display.SlideLevelUtils.viewportFittingLength;

class ImageLayerNavigation extends ConditionalNavigation
{
  ImageLayerNavigation(final ParameterStore<NavigationParameter> parameters,
                       final HistorySink historySink)
  {
    super(parameters, historySink);
  }

  @Override
  protected void applyNavigation(final ParameterEditor<NavigationParameter> parameters)
  {
    final ImageLayer layer = parameters.get(VIRTUAL_LAYER_PARAMETER);
    // The virtual layer must be present; a null layer would throw at getResolution.
    final Resolution resolution = layer.getResolution();
    final MediaSource rotation = parameters.get(ROTATION_PARAMETER);
    final ImageSize size = parameters.get(VIEWPORT_PARAMETER);

    // Only the viewport width is passed, so the viewport height plays no part in the choice.
    final ImageLayer newLayer = viewportFittingLength(size.getWidth(), resolution, rotation, layer.getLevel());

    parameters.set(VIRTUAL_LAYER_PARAMETER, newLayer);
  }
}
