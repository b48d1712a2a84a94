package com.quatetix.mscope.viewer.context.viewport.impl;

import viewer.display.WindowedViewContext;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

// Performs the action on the model when the mouse is pressed inside the viewport.
public class ViewportMouseListener implements AWTEventListener {

    private final ViewportUI viewport;
    private final WindowedViewContext model;
    private final ActionGroup<WindowedViewContext> actionHandler;

    /**
     * Instantiates a new viewport mouse listener.
     * 
     * @param viewport the viewport
     * @param model the model
     * @param actionHandler the action handler
     */
    public ViewportMouseListener(
            ViewportUI viewport,
            WindowedViewContext model,
            ActionGroup<WindowedViewContext> actionHandler) {
        this.viewport = viewport;
        this.model = model;
        this.actionHandler = actionHandler;
    }

    @Override
    public void eventDispatched(AWTEvent e) {
        // As an AWTEventListener this sees events for every component, so only presses are let
        // through.
        if (e instanceof MouseEvent && e.getID() == MouseEvent.MOUSE_PRESSED) {
            // Compares against the nearest enclosing ViewportUI. A press inside a viewport nested
            // in this one does not trigger this one.
            if (findViewport(((MouseEvent) e).getComponent()) == viewport) {
                actionHandler.perform(model, "user");
            }
        }
    }

    private ViewportUI findViewport(Component component) {
        // Starts at the component itself, so a press on the ViewportUI itself counts. Returns null
        // when no ancestor is a ViewportUI.
        for (Component cur = component; cur != null; cur = cur.getParent()) {
            if (cur instanceof ViewportUI) {
                return (ViewportUI) cur;
            }
        }
        return null;
    }
}
