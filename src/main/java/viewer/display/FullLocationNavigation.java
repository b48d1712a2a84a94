/*
 * Applies a full navigation state from one Quadruple. The fields are used as follows: first is a
 * location, second a magnification, third a rotation, and fourth a layer index. All of them are
 * written into one transaction, and ValueNavigation records history around it.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class FullLocationNavigation
    extends
      ValueNavigation<Quadruple<RelativeLocation, Double, MediaSource, Integer>> {
  FullLocationNavigation(
      StateSource<NavigationParameter> source,
      HistorySink handler) {
    super(source, handler);
  }

  @Override
  protected
      void
      apply(
          Quadruple<RelativeLocation, Double, MediaSource, Integer> t,
          ParameterEditor<NavigationParameter> prm) {
    ImageLayer layer =
        prm.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
    ImageLayout level = layer.getLevel();

    // The index is resolved against the level already in the edits, so the layout itself does not
    // change.
    Resolution resolution =
        SlideLevelUtils.findLayer(t.fourth, level);

    // The location is set first, then the layer for the requested magnification at the resolved
    // resolution, then the rotation.
    NavigationTransforms.setLocation(t.first, prm);
    prm.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER,
        level.viewportForMagnification(t.second, resolution));
    prm.set(NavigationParameter.ROTATION_PARAMETER,
        t.third);
  }
}
