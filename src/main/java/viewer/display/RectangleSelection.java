/*
 * Holds a rectangular selection as an anchor point and an end point, and fires the current bounds
 * to listeners after every change. start sets both points to one location, extend moves the end
 * point, and finish marks the selection finished. reset clears everything and fires empty bounds.
 * The raw rectangle passes through the configured modifiers in order before it is returned or
 * fired.
 */
package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.viewer.common.selection.EditableSelection;
import com.quatetix.mscope.viewer.common.selection.ObservableSelection;
import com.quatetix.mscope.viewer.common.selection.SelectionModifier;

class RectangleSelection extends EventSourceBase<ObservableSelection, Bounds> implements EditableSelection {

  private final SelectionModifier[] modifiers;

  private RelativeLocation anchorPoint = null;
  private RelativeLocation endPoint = null;

  /**
   * True between start and finish or reset.
   */
  private boolean selectionOngoing = false;

  /**
   * Set by finish and cleared only by reset.
   */
  private boolean selectionFinished = false;

  RectangleSelection(SelectionModifier... modifiers) {
    this.modifiers = modifiers;
  }

  @Override
  public void destroy() {
    try {
      anchorPoint = null;
      endPoint = null;
      selectionOngoing = false;
    } finally {
      super.destroy();
    }
  }

  @Override
  public void reset() {
    selectionFinished = false;
    selectionOngoing = false;
    anchorPoint = null;
    endPoint = null;
    fire(this, Bounds.EMPTY);
  }

  @Override
  public boolean isFinished() {
    return selectionFinished;
  }

  @Override
  public boolean isOngoing() {
    return selectionOngoing;
  }

  @Override
  public void start(RelativeLocation startingPoint) {
    selectionOngoing = true;
    // Anchor and end begin as the same object, so hasArea stays false until extend replaces the
    // end point.
    RelativeLocation startClone = startingPoint.copy();
    anchorPoint = startClone;
    endPoint = startClone;
    fire(this, currentSelection());
  }

  @Override
  public void extend(RelativeLocation updatedPoint) {
    endPoint = updatedPoint.copy();
    fire(this, currentSelection());
  }

  @Override
  public void finish() {
    // The flags change before firing, so listeners see the selection as finished and no longer
    // ongoing.
    selectionOngoing = false;
    selectionFinished = true;
    fire(this, currentSelection());
  }

  @Override
  public boolean hasArea() {
    RelativeLocation point1 = anchorPoint;
    RelativeLocation point2 = endPoint;
    // Two equal points give no area. A click without any movement therefore never produces a
    // rectangle.
    return point1 != null && point2 != null && !point1.equals(point2);
  }

  @Override
  public Bounds currentSelection() {
    RelativeLocation point1 = anchorPoint;
    RelativeLocation point2 = endPoint;
    // Without area the result is Bounds.EMPTY, and the modifiers are skipped. Otherwise each
    // modifier receives the previous one's result in array order, and with no modifiers the raw
    // bounds are returned.
    if (hasArea()) {
      Bounds selection = new Bounds(point1, point2);
      for (SelectionModifier modifier : modifiers) {
        selection = modifier.apply(selection);
      }
      return selection;
    }
    return Bounds.EMPTY;
  }

  @Override
  public String toString() {
    return "RectangleSelectionImpl {startPoint: " + anchorPoint + ", endPoint: " + endPoint
           + ", isSelectionOngoing: " + selectionOngoing + ", isFinished: "
           + selectionFinished + '}';
  }
}
