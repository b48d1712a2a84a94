package com.quatetix.mscope.commonviewer.view.layout;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A cell of a list row: a panel of fixed size that lines up its children along one axis.
 */
public class LayoutPanel extends JPanel {

    /**
     * @param width  the width of the cell
     * @param height the height of the cell
     * @param axis   a {@link BoxLayout} axis
     */
    public LayoutPanel(int width, int height, int axis) {
        setLayout(new BoxLayout(this, axis));
        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }
}
