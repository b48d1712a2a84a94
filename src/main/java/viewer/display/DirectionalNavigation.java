/*
 * Pans the view by an offset and reverses the offset when the global INVERT_DIRECTION setting is
 * on. The offset is applied only when NavigationTransforms reports room to move along at least one
 * axis in the offset's direction. Because this runs inside ValueNavigation's transaction, a
 * history entry is pushed even when the view does not move.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.viewer.component.navigation.Direction;
import com.quatetix.mscope.viewer.component.navigation.GlobalNavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

class DirectionalNavigation
    extends ValueNavigation<ImageSize> {
  /**
   * Holds the global settings; it is read on every apply, so a change to the inversion flag takes
   * effect on the next pan.
   */
  private final ParameterModel<GlobalNavigationParameter>
      globalParams;

  DirectionalNavigation(
      StateSource<NavigationParameter> source,
      ParameterModel<GlobalNavigationParameter>
          global,
      HistorySink handler) {
    super(source, handler);
    this.globalParams = global;
  }

  @Override
  protected void apply(
      ImageSize value,
      ParameterEditor<NavigationParameter> edits) {
    boolean reflect =
        globalParams.get(
            GlobalNavigationParameter.INVERT_DIRECTION);
    // Inversion happens before hasMovement, so the direction checks below test the offset that
    // will actually be applied.
    ImageSize offset = reflect ? value.negate() : value;

    if (hasMovement(offset, edits)) {
      NavigationTransforms.applyOffsetLocation(offset, edits);
    }
  }

  private static boolean hasMovement(
      ImageSize offset,
      ParameterReader<NavigationParameter> ctx) {
    // A zero width selects neither direction. For example, width -3 needs LEFT to be possible, and
    // width 4 needs RIGHT.
    boolean moveLeft =
        (offset.getWidth() < 0 &&
            NavigationTransforms.canMoveInDirection(
                Direction.LEFT, ctx)) ||
            (offset.getWidth() > 0 &&
                NavigationTransforms.canMoveInDirection(
                    Direction.RIGHT, ctx));
    boolean moveUp =
        (offset.getHeight() < 0 &&
            NavigationTransforms.canMoveInDirection(
                Direction.UP, ctx)) ||
            (offset.getHeight() > 0 &&
                NavigationTransforms.canMoveInDirection(
                    Direction.DOWN, ctx));

    // Movement on either axis is enough, and then the whole offset is applied, including any
    // component along a blocked axis.
    return moveLeft || moveUp;
  }
}
