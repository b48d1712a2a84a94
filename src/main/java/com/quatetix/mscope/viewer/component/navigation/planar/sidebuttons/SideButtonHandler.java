package com.quatetix.mscope.viewer.component.navigation.planar.sidebuttons;

import viewer.display.Action2;
import viewer.display.ChangeListener3;

import com.quatetix.mscope.common.Destroyable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

/**
 * Shared by the four side buttons of a display: knows which one the mouse is over (for the overlay that marks
 * that side), and repeats the pan of the pressed one until it is released.
 */
class SideButtonHandler implements Destroyable
{
    /** Delay before a held button starts repeating, in milliseconds. */
    static final int INITIAL_DELAY = 400;

    /** Interval of the repeated pans, in milliseconds. */
    static final int REPEAT_INTERVAL = 150;

    private final List<ChangeListener3<SideButtonHandler>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<SideButtonHandler>>();
    private final Timer repeater;
    private volatile Position hovered;
    private volatile Action2 pressed = Action2.NONE;

    SideButtonHandler()
    {
        repeater = new Timer(REPEAT_INTERVAL, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                pressed.perform("user");
            }
        });
        repeater.setInitialDelay(INITIAL_DELAY);
    }

    /**
     * @return the side whose button the mouse is over, or null
     */
    Position getHovered()
    {
        return hovered;
    }

    void setHovered(Position position)
    {
        if (hovered != position)
        {
            hovered = position;
            for (ChangeListener3<SideButtonHandler> listener : listeners)
            {
                listener.onChange(this);
            }
        }
    }

    /**
     * Pans once, then again and again while the button stays pressed.
     */
    void press(Action2 pan)
    {
        pressed = pan;
        pan.perform("user");
        repeater.restart();
    }

    void release()
    {
        repeater.stop();
        pressed = Action2.NONE;
    }

    void addListener(ChangeListener3<SideButtonHandler> listener)
    {
        listeners.add(listener);
    }

    void removeListener(ChangeListener3<SideButtonHandler> listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void destroy()
    {
        release();
        listeners.clear();
    }
}
