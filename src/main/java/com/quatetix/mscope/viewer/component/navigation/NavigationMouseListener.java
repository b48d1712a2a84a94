/*
 * Maps mouse input on the image to navigation and selection actions, each performed with the
 * source "user". Shift sends presses and drags to the selection actions, while plain presses and
 * mouse-origin drags go to the pan cursor controller. A release always finishes the selection and
 * resets the pan mode. The wheel changes z-level, or zooms when Control is held. Clicks zoom in,
 * zoom into the layer at the clicked point, or zoom out, depending on the button, Shift and
 * invertSelection.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ActionSet;
import viewer.display.ModeCursorController;
import viewer.display.ShapeTool;

import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.viewer.common.selection.SelectionAction;

import javax.swing.JComponent;

class NavigationMouseListener extends ShapeTool {
	private final ModeCursorController panAction;
	private final Action2 nextAction;
	private final Action2 previousAction;
	private final Action2 zoomInAction;
	private final ActionGroup<MediaOrigin> clickAction;
	private final Action2 zoomOutAction;
	private final ActionSet<SelectionAction> selectionAction;
	/**
	 * When true, this flag reverses the Shift meaning of a left click; see the XOR in
	 * mouseClicked.
	 */
	private final boolean invertSelection;

	NavigationMouseListener(ActionSet<NavigationAction> actions,
			ActionSet<SelectionAction> selectionAction,
			ModeCursorController panAction,
			boolean invertSelection) {
		this.panAction = panAction;
		this.invertSelection = invertSelection;
		this.selectionAction = selectionAction;
		nextAction = actions.getAction(NavigationAction.Z_LEVEL_ABOVE_ACTION);
		previousAction = actions.getAction(NavigationAction.Z_LEVEL_BELOW_ACTION);
		zoomInAction = actions.getAction(NavigationAction.ZOOM_IN_ACTION);
		clickAction = actions.getAction(NavigationAction.ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION);
		zoomOutAction = actions.getAction(NavigationAction.ZOOM_OUT_ACTION);
	}

	@Override
	public boolean mouseDragged(
			ImageDisplayMouseListener.Button button,
			DisplayState point,
			ModifierSet modifiers, ImageDisplayMouseListener.MotionOrigin origin, JComponent source) {
		// A drag with no image state returns false, reporting the event as unhandled. Non-mouse
		// drag origins without Shift are also left unhandled.
		if (point  == DisplayState.EMPTY) {
            return false;
        } else if (modifiers.isShiftDown()) {
            selectionAction.getAction(SelectionAction.updateSelection).perform(point.getLocation(), "user");
			return true;
        } else if (origin == ImageDisplayMouseListener.MotionOrigin.MOUSE) {
            panAction.setMode(point.getOrigin());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean mouseWheelMoved(
			ImageDisplayMouseListener.WheelDirection direction,
			int wheelSteps, DisplayState point, ModifierSet modifiers,
			JComponent host) {
		switch (direction) {
		// wheelSteps is not used, so each wheel event performs exactly one action whatever its
		// step count.
		case FORWARD:
			if (modifiers.isControlDown()) {
				zoomInAction.perform("user");
			} else {
				nextAction.perform("user");
			}
			return true;
		case BACKWARD:
			if (modifiers.isControlDown()) {
				zoomOutAction.perform("user");
			} else {
				previousAction.perform("user");
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean mousePressed(
			ImageDisplayMouseListener.Button button,
			DisplayState point,
			ModifierSet modifiers, JComponent source) {
		if (modifiers.isShiftDown()) {
			selectionAction.getAction(SelectionAction.startSelection).perform(point.getLocation(), "user");
		} else {
			panAction.setModeWithCursor(point.getOrigin(), source);
		}
		return true;
	}

	@Override
	public boolean mouseReleased(
			ImageDisplayMouseListener.Button button,
			DisplayState point,
			ModifierSet modifiers, JComponent source) {
		// Both cleanups run on every release, whichever mode the press started.
		selectionAction.getAction(SelectionAction.finishSelection).perform("user");
		panAction.resetMode(source);
		return true;
	}

	@Override
	public boolean mouseClicked(ImageDisplayMouseListener.Button button, int clicks, DisplayState point,
			ModifierSet modifiers, JComponent source) {
		// Any click first clears the selection.
		selectionAction.getAction(SelectionAction.resetSelection).perform("user");
		switch (button) {
		case BUTTON1:
			// Example: with invertSelection false and no Shift, false ^ false is false, so the
			// click zooms into the layer at the absolute location, while Shift zooms in one step.
			// With invertSelection true the two cases swap.
			if (invertSelection ^ modifiers.isShiftDown()) {
				zoomInAction.perform("user");
			} else {
				clickAction.perform(point.getAbsoluteLayerLocation(), "user");
			}
			return true;
		case BUTTON3:
			zoomOutAction.perform("user");
			return true;
		default:
			return false;
		}
	}

	@Override
	public String getName() {
		return "navigation";
	}
}
