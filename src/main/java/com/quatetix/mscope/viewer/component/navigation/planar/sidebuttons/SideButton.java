package com.quatetix.mscope.viewer.component.navigation.planar.sidebuttons;

import viewer.display.Action2;
import viewer.display.Messages;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageLoader;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A button on one side of the display that pans the view towards that side, repeatedly while it is held.
 */
class SideButton extends JLabel implements Destroyable
{
    private final Position position;
    private final Action2 pan;
    private final SideButtonHandler handler;

    private final MouseAdapter mouseHandler = new MouseAdapter()
    {
        @Override
        public void mouseEntered(MouseEvent e)
        {
            handler.setHovered(position);
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            handler.setHovered(null);
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if (SwingUtilities.isLeftMouseButton(e) && pan.isEnabled("user"))
            {
                handler.press(pan);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            handler.release();
        }
    };

    /**
     * @param position the side of the display
     * @param pan the pan action towards that side
     * @param iconKey the message key of the icon path
     * @param handler the handler shared by the buttons of the display
     */
    SideButton(Position position, Action2 pan, String iconKey, SideButtonHandler handler)
    {
        this.position = position;
        this.pan = pan;
        this.handler = handler;
        URL icon = ImageLoader.load(Messages.get(iconKey));
        if (icon != null)
        {
            setIcon(new ImageIcon(icon));
        }
        else
        {
            setText(arrow(position));
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(mouseHandler);
    }

    private static String arrow(Position position)
    {
        switch (position)
        {
            case NORTH:
                return "\u25b2";
            case SOUTH:
                return "\u25bc";
            case WEST:
                return "\u25c0";
            default:
                return "\u25b6";
        }
    }

    @Override
    public void destroy()
    {
        removeMouseListener(mouseHandler);
        if (handler.getHovered() == position)
        {
            handler.setHovered(null);
        }
    }
}
