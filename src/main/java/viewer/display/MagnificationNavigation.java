/*
 * Applies a requested magnification to the view. For OPTICAL levels the value is used as the scale
 * directly; otherwise it is treated as a percentage and divided by 100. When the enabled holder is
 * true and the value is positive, zoomByRatio applies the scale. Otherwise the closest level from
 * levelForMagnification is set.
 */
package viewer.display;

import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.setZoomLevel;
import static com.quatetix.mscope.viewer.component.navigation.NavigationTransforms.zoomByRatio;
import static com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER_PARAMETER;
import static viewer.display.SlideLevelUtils.levelForMagnification;

class MagnificationNavigation extends ValueNavigation<Double>
{
  MagnificationNavigation(final ParameterStore<NavigationParameter> parameters,
                          final Holder<Boolean> enabled,
                          final HistorySink historySink)
  {
    super(parameters, historySink);
    this.enabled = enabled;
  }

  @Override
  protected void apply(final Double magnification, final ParameterEditor<NavigationParameter> parameters)
  {
    final ImageLayout level = parameters.get(VIRTUAL_LAYER_PARAMETER).getLevel();
    // For example, a non-optical value of 250 becomes a scale of 2.5, while an optical 250 stays
    // 250.
    final double scale = level.getMagnificationType() == MagnificationType.OPTICAL ?
                             magnification :
                             magnification / 100;

    // A zero or negative magnification always takes the level path.
    if(enabled.get() && magnification > 0)
      zoomByRatio(scale, parameters);
    else
      setZoomLevel(levelForMagnification(scale, SlideUtils.RoundingMode.ROUND_TOWARDS_CLOSEST, level), parameters);
  }

  private final Holder<Boolean> enabled;
}
