package com.quatetix.mscope.viewer.common.selection;

import viewer.display.ActionSet;
import viewer.display.ImageOverlay;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;

/**
 * A way of selecting a rectangle of an image: the selection it edits, the mouse listener that drives the selection
 * actions, and the painter that shows the selection.
 */
public interface SelectionTool extends Destroyable {

    EditableSelection getSelection();

    /**
     * @param selectionActions the actions that start, extend, finish and abort the selection
     */
    ImageDisplayMouseListener createMouseListener(ActionSet<SelectionAction> selectionActions);

    /**
     * @return the overlay that shows the selection on the display
     */
    ImageOverlay getPainter();

    /**
     * @return the mouse priority the display gives the tool while it selects, -1 to leave it
     */
    int getPriority();
}
