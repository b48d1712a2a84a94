package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A button that performs its action once when pressed and then again and again while it is held down (zoom and
 * step buttons).
 */
public class RepeatingActionNoParamButton extends SimpleActionNoParamButton {

    private final Timer repeater;

    private final MouseAdapter pressListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
                getAction2().perform("user");
                repeater.restart();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            repeater.stop();
            refresh();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            repeater.stop();
        }
    };

    /**
     * @param initialDelay milliseconds held down before the first repetition
     * @param interval     milliseconds between repetitions
     */
    public RepeatingActionNoParamButton(Action2 action, int initialDelay, int interval) {
        super(action);
        repeater = new Timer(interval, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isEnabled() && getModel().isPressed()) {
                    getAction2().perform("user");
                } else {
                    repeater.stop();
                }
            }
        });
        repeater.setInitialDelay(initialDelay);
        addMouseListener(pressListener);
    }

    /**
     * The press already performed the action; the click that ends it performs nothing more.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        refresh();
    }

    @Override
    public void destroy() {
        repeater.stop();
        removeMouseListener(pressListener);
        super.destroy();
    }
}
