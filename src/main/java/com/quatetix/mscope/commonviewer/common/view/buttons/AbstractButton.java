package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Messages;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Base of the viewer's buttons: text and tooltip come from the subclass, the look (borders for rest, hover and
 * pressed) from a {@link LookAndFeel}. A subclass calls {@link #initButton()} once it is built and
 * {@link #refresh()} when its text, tooltip or enabled state may have changed.
 */
public abstract class AbstractButton extends JButton implements ActionListener, Destroyable {

    private LookAndFeel style = LookAndFeel.BASIC;
    private boolean hover;

    private final MouseAdapter hoverListener = new MouseAdapter() {
        @Override
        public void mouseEntered(MouseEvent e) {
            hover = true;
            applyStyle();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            hover = false;
            applyStyle();
        }
    };

    protected AbstractButton() {
        setFocusable(false);
        setContentAreaFilled(false);
        addActionListener(this);
        addMouseListener(hoverListener);
    }

    /**
     * @return the text the button shows, null to keep the text (or icon) set from outside
     */
    public abstract String getLabel();

    /**
     * @return the tooltip of the button, null for none
     */
    protected abstract String getTooltip();

    /**
     * Connects the button to what it controls and shows its state; called once the subclass is built.
     */
    protected void initButton() {
        attachAction();
        refresh();
    }

    /**
     * Connects the button to what it controls; as it is, only applies the look.
     */
    protected void attachAction() {
        applyStyle();
    }

    /**
     * Shows the current text, tooltip and enabled state (on the event thread).
     */
    protected void refresh() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                String label = getLabel();
                if (label != null) {
                    setText(label);
                }
                setToolTipText(getTooltip());
                updateEnabledState();
            }
        });
    }

    /**
     * Shows the enabled state: applies the look for it.
     */
    protected void updateEnabledState() {
        applyStyle();
    }

    /**
     * Shows the icon whose path is configured under the key (no icon where none is found).
     *
     * @param iconKey the key of the icon path in the application configuration
     */
    public void setIconKey(String iconKey) {
        URL icon = ImageLoader.load(Messages.get(iconKey));
        setIcon(icon != null ? new ImageIcon(icon) : null);
    }

    public void setStyle(LookAndFeel style) {
        this.style = style != null ? style : LookAndFeel.NONE;
    }

    /**
     * Applies the look for the current state (enabled, hovered, pressed or selected).
     */
    public void applyStyle() {
        style.applyState(this, isEnabled(), hover);
        if (getModel().isPressed() || isSelected()) {
            style.applyHighlight(this, getModel().isPressed(), isSelected());
        }
    }

    /**
     * @return the look applied to the button
     */
    protected LookAndFeel getStyle() {
        return style;
    }

    @Override
    public void destroy() {
        removeActionListener(this);
        removeMouseListener(hoverListener);
    }
}
