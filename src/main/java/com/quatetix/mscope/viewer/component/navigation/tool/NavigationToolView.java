package com.quatetix.mscope.viewer.component.navigation.tool;

import viewer.display.Action2;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBar;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The content of the navigation tool window: the zoom control in the middle, the z-level and rotation controls
 * beside it, and a row of navigation buttons (history, zoom, pan) below.
 */
public class NavigationToolView extends JPanel implements ToolBarListener, Destroyable
{
    private final ToolBar buttons = new ToolBar();

    /**
     * @param zoomControl the zoom slider and magnification field
     * @param primaryControl the z-level control
     * @param secondaryControl the rotation control
     */
    public NavigationToolView(final JComponent zoomControl, final JComponent primaryControl,
                              final JComponent secondaryControl)
    {
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                setOpaque(false);
                setLayout(new BorderLayout());
                add(zoomControl, BorderLayout.CENTER);
                add(primaryControl, BorderLayout.WEST);
                add(secondaryControl, BorderLayout.EAST);
                add(buttons, BorderLayout.SOUTH);
            }
        });
    }

    @Override
    public ActionResult addAction(String name, Action2 action)
    {
        return buttons.addAction(name, action);
    }

    @Override
    public ActionResult addToggleAction(String name, Action2 action, ObservableValue<Boolean> state)
    {
        return buttons.addToggleAction(name, action, state);
    }

    @Override
    public ActionResult addRepeatingAction(String name, Action2 action, int initialDelay, int interval)
    {
        return buttons.addRepeatingAction(name, action, initialDelay, interval);
    }

    /**
     * Adds a button that performs the action, and again and again while it is held.
     *
     * @param name the name of the button (gives its icon)
     * @param action the action
     * @param initialDelay milliseconds before the action repeats
     * @param interval milliseconds between repeats
     * @return removes the button
     */
    public ActionResult createButton(String name, Action2 action, int initialDelay, int interval)
    {
        return addRepeatingAction(name, action, initialDelay, interval);
    }

    @Override
    public void destroy()
    {
        buttons.destroy();
    }
}
