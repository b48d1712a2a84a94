/*
 * Base for navigation steps that only act when the current layer's layout is not a SlideImage;
 * subclasses supply applyNavigation. A static helper computes the viewport that fits the current
 * layer.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

abstract class ConditionalNavigation extends NavigationHandler {
  protected ConditionalNavigation(
      ParameterStore<NavigationParameter> source,
      HistorySink sink) {
    super(source, sink);
  }

  @Override
  protected void handleNavigation(ParameterEditor<NavigationParameter> edits) {
    ImageLayer layer =
        edits.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
    // For a SlideImage layout nothing is edited, but navigate in NavigationHandler still pushes a
    // history entry.
    if (!(layer.getLevel() instanceof SlideImage)) {
      applyNavigation(edits);
    }
  }

  protected abstract void applyNavigation(
      ParameterEditor<NavigationParameter> edits);

  /**
   * Reads the layer, rotation and viewport from the transaction and lets SlideLevelUtils compute a
   * fitting viewport for the layer's level at its current resolution.
   */
  protected static ImageLayer fittingViewport(
      ParameterReader<NavigationParameter> tx) {
    ImageLayer layer =
        tx.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
    ImageLayout level = layer.getLevel();
    Resolution resolution = layer.getResolution();
    MediaSource rotation =
        tx.get(NavigationParameter.ROTATION_PARAMETER);

    return SlideLevelUtils.viewportFitting(
        tx.get(NavigationParameter.VIEWPORT_PARAMETER), resolution, rotation, level);
  }
}
