package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A look of controls expressed by borders: one at rest, one while hovered, one while highlighted or selected.
 * As it is, every state has the same empty border (a flat look); subclasses choose other borders.
 */
public class BorderLookAndFeel implements LookAndFeel {

    private static final Border EMPTY = BorderFactory.createEmptyBorder();

    /**
     * @return the border of the control at rest
     */
    protected Border getBorder(JComponent jComponent) {
        return EMPTY;
    }

    /**
     * @return the border of the control while hovered
     */
    protected Border getStateBorder(JComponent jComponent) {
        return getBorder(jComponent);
    }

    /**
     * @return the border of the control while highlighted or selected
     */
    protected Border getHighlightBorder(JComponent jComponent) {
        return getBorder(jComponent);
    }

    @Override
    public void applyPreferredSize(JComponent jComponent, Dimension dimension) {
        if (dimension != null) {
            int border = 2 * getBorderSize();
            Dimension size = new Dimension(dimension.width + border, dimension.height + border);
            jComponent.setPreferredSize(size);
            jComponent.setMinimumSize(size);
            jComponent.setMaximumSize(size);
        }
    }

    @Override
    public void applyState(JComponent jComponent, boolean enabled, boolean hover) {
        Borders.setBorderIfChanged(enabled && hover ? getStateBorder(jComponent) : getBorder(jComponent), jComponent);
    }

    @Override
    public void applyHighlight(JComponent jComponent, boolean highlight, boolean selected) {
        Borders.setBorderIfChanged(highlight || selected ? getHighlightBorder(jComponent) : getBorder(jComponent),
                                   jComponent);
    }

    @Override
    public int getBorderSize() {
        Insets insets = getBorder(null).getBorderInsets(null);
        return Math.max(Math.max(insets.top, insets.bottom), Math.max(insets.left, insets.right));
    }
}
