/*
 * Maps mouse gestures on the image display to rectangle-selection actions. A press with the
 * configured button and modifier starts a selection at the pointer and shows a crosshair cursor.
 * Drags extend the selection, and release updates it to the final point, finishes it and clears
 * the cursor. A click resets it. Each step acts only when the matching action reports itself
 * enabled for the "user" source, and a true return means the event was consumed.
 */
package viewer.display;

import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.viewer.common.selection.SelectionAction;

import java.awt.Cursor;

import javax.swing.JComponent;

class RectangleMouseHandler extends ShapeTool {

  private final ActionSet<SelectionAction> actions;
  private final ImageDisplayMouseListener.Button button;
  private final ModifierSet.Modifier modifier;

  RectangleMouseHandler(ActionSet<SelectionAction> actions,
                        ImageDisplayMouseListener.Button button,
                        ModifierSet.Modifier modifier)
  {
    super();
    this.actions = actions;
    this.button = button;
    this.modifier = modifier;
  }

  @Override
  public boolean mousePressed(ImageDisplayMouseListener.Button btn,
                           DisplayState state,
                           ModifierSet modifiers,
                           JComponent component)
  {
    ActionGroup group = actions.getAction(SelectionAction.startSelection);
    // The button and modifier check comes first. Only a matching press asks whether starting a
    // selection is allowed.
    if (isTriggered(btn, modifiers) && group.isEnabled("user")) {
      group.perform(state.getLocation(), "user");

      // The component may be null, in which case the selection still starts but the cursor is left
      // alone.
      if (component != null) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseReleased(ImageDisplayMouseListener.Button btn,
                           DisplayState state,
                           ModifierSet modifiers,
                           JComponent component)
  {
    // Unlike press, release checks neither button nor modifier. It acts whenever both update and
    // finish are enabled, so the final pointer location is recorded before the selection is
    // finished.
    ActionGroup group = actions.getAction(SelectionAction.updateSelection);
    Action2 endAction =
        actions.getAction(SelectionAction.finishSelection);
    if (group.isEnabled("user") && endAction.isEnabled("user")) {
      group.perform(state.getLocation(), "user");
      endAction.perform("user");
      if (component != null) {
        // Setting a null cursor makes the Swing component show its parent's cursor again, undoing
        // the crosshair set on press.
        component.setCursor(null);
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseClicked(ImageDisplayMouseListener.Button btn,
                                 int repeatCount,
                                 DisplayState state,
                                 ModifierSet modifiers,
                                 JComponent component)
  {
    Action2 reset =
        actions.getAction(SelectionAction.resetSelection);
    // A click resets the selection unconditionally and returns false, leaving the click unconsumed
    // for other listeners.
    reset.perform("user");
    return false;
  }

  @Override
  public boolean mouseDragged(ImageDisplayMouseListener.Button btn,
                           DisplayState state,
                           ModifierSet modifiers,
                           ImageDisplayMouseListener.MotionOrigin origin,
                           JComponent component)
  {
    // An EMPTY display state has no usable location, so the drag is ignored.
    if (state == DisplayState.EMPTY) {
      return false;
    }
    ActionGroup group = actions.getAction(SelectionAction.updateSelection);

    if (group.isEnabled("user")) {
      group.perform(state.getLocation(), "user");
      return true;
    }
    return false;
  }

  private boolean isTriggered(ImageDisplayMouseListener.Button btn, ModifierSet modifiers) {
    // A null modifier matches any modifier set. For example, with button LEFT and a null modifier,
    // a left press with shift held still triggers.
    return btn == button && (modifier == null || modifiers.contains(modifier));
  }

  @Override
  public String getName() {
    return "selection";
  }

}
