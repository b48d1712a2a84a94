/*
 * Bundles one RectangleSelection with the painter that outlines it, and creates mouse handlers
 * bound to the tool's button and modifier. The varargs-only constructor uses Button.NONE and
 * Modifier.NO_MODIFIER. The selection modifiers are passed straight to the selection, which
 * applies them to every bounds it reports.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.viewer.common.selection.EditableSelection;
import com.quatetix.mscope.viewer.common.selection.SelectionAction;
import com.quatetix.mscope.viewer.common.selection.SelectionModifier;
import com.quatetix.mscope.viewer.common.selection.SelectionTool;

public class RectangleSelectionTool implements SelectionTool {

  private final ImageDisplayMouseListener.Button button;
  private final ModifierSet.Modifier modifier;
  private final RectangleSelection selection;
  private final SelectionOutlinePainter painter;

  public RectangleSelectionTool(SelectionModifier... modifiers) {
    this(ImageDisplayMouseListener.Button.NONE, ModifierSet.Modifier.NO_MODIFIER,
         modifiers);
  }

  public RectangleSelectionTool(ImageDisplayMouseListener.Button button,
                                ModifierSet.Modifier modifier,
                                SelectionModifier... modifiers)
  {
    super();
    this.button = button;
    this.modifier = modifier;
    this.selection = new RectangleSelection(modifiers);
    // The painter registers itself as a listener on this selection when constructed, so every
    // selection change triggers a repaint.
    this.painter = new SelectionOutlinePainter(selection);

  }

  @Override
  public void destroy() {
    // Tears down the selection this tool owns.
    selection.destroy();
  }

  @Override
  public EditableSelection getSelection() {
    return selection;
  }

  @Override
  public ImageDisplayMouseListener createMouseListener(ActionSet<SelectionAction> selectionActions) {
    // Each call creates a new handler that acts only through the given action set, using this
    // tool's button and modifier.
    return new RectangleMouseHandler(selectionActions, button, modifier);
  }

  @Override
  public ImageOverlay getPainter() {
    return painter;
  }

  @Override
  public int getPriority() {
    // Returns a fixed priority of 1.
    return 1;
  }

}
