package com.quatetix.mscope.viewer.context.application.impl.status;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The status bar of the viewer: elements in the middle share its width, elements at the east end are put one
 * beside the other, the first added leftmost.
 */
public class StatusBarImpl extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JPanel center = new JPanel();
    private final JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));

    public StatusBarImpl() {
        super(new BorderLayout());
        center.setLayout(new BoxLayout(center, BoxLayout.LINE_AXIS));
        center.setOpaque(false);
        east.setOpaque(false);
        add(center, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    /**
     * Shows the element at the position.
     *
     * @return removes the element from the bar again (the element is not destroyed)
     */
    public ActionResult addElement(StatusElement element, StatusElementPosition position) {
        final JPanel panel = position == StatusElementPosition.CENTER ? center : east;
        final JComponent view = element.getComponent();
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                panel.add(view);
                panel.revalidate();
                panel.repaint();
            }
        });
        return new ActionResult() {
            @Override
            public void deactivate() {
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        panel.remove(view);
                        panel.revalidate();
                        panel.repaint();
                    }
                });
            }
        };
    }
}
