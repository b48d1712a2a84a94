package com.quatetix.mscope.viewer.context.directoryscanner.impl;

import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The page of the directory scanner: {@link #build()} puts the views added to it (the directory tree first, then
 * the view of the selected media) side by side, the first on the left, in split panes.
 */
public class DirectoryScannerUI extends JPanel {

    private static final long serialVersionUID = 1L;

    public DirectoryScannerUI() {
        super(new BorderLayout());
    }

    /**
     * Lays the added views out side by side.
     */
    public void build() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                Component[] views = getComponents();
                if (views.length < 2) {
                    return;
                }
                removeAll();
                Component content = views[0];
                for (int i = 1; i < views.length; i++) {
                    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, content, views[i]);
                    split.setResizeWeight(0.3);
                    split.setContinuousLayout(true);
                    content = split;
                }
                add(content, BorderLayout.CENTER);
                revalidate();
                repaint();
            }
        });
    }
}
