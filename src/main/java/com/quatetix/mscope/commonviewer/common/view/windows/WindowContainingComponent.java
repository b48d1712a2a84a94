package com.quatetix.mscope.commonviewer.common.view.windows;

import viewer.display.Action2;
import viewer.display.Pair;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A panel that shows a main content and opens the viewer's tool windows over it. Each window opens at the place
 * configured for its name (a corner, an edge or the centre of the panel) while its state is active; closing it
 * runs its close action.
 */
public abstract class WindowContainingComponent extends JPanel implements Destroyable {

    private static final int MARGIN = 10;

    private final Map<String, WindowPosition> positions = new HashMap<String, WindowPosition>();

    /**
     * @param positions where the windows of each name open; windows of other names open centred
     */
    protected WindowContainingComponent(List<? extends Pair<String, WindowPosition>> positions) {
        super(new BorderLayout());
        for (Pair<String, WindowPosition> position : positions) {
            this.positions.put(position.first, position.second);
        }
    }

    /**
     * Shows the content in the panel, in place of the former one.
     */
    protected void setContent(final JComponent content) {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                removeAll();
                add(content, BorderLayout.CENTER);
                revalidate();
                repaint();
            }
        });
    }

    /**
     * @return where windows of that name open
     */
    public WindowPosition getPosition(String name) {
        WindowPosition position = positions.get(name);
        return position != null ? position : WindowPosition.C;
    }

    /**
     * Shows a tool window while its state is active.
     *
     * @param name        the name of the window (selects its position)
     * @param content     what the window shows
     * @param window      the title, help text and open state of the window
     * @param closeAction what closing the window does (usually makes its state inactive)
     * @return closes the window for good
     */
    public ActionResult showWindow(final String name, final JComponent content, final WindowAware window,
                                   final Action2 closeAction) {
        final ToolDialog dialog = new ToolDialog(name, content, window, closeAction);
        window.addListener(dialog);
        dialog.modelChanged(null);
        return new ActionResult() {
            @Override
            public void deactivate() {
                window.removeListener(dialog);
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dispose();
                    }
                });
            }
        };
    }

    /**
     * @return the top left corner, on the screen, of a window of the given size at the given position over an
     *         area with the given screen bounds
     */
    static Point place(WindowPosition position, Rectangle area, Dimension size) {
        int left = area.x + MARGIN;
        int right = area.x + area.width - size.width - MARGIN;
        int centreX = area.x + (area.width - size.width) / 2;
        int bottom = area.y + area.height - size.height - MARGIN;
        int centreY = area.y + (area.height - size.height) / 2;
        switch (position) {
            case SE:
                return new Point(right, bottom);
            case SW:
                return new Point(left, bottom);
            case S:
                return new Point(centreX, bottom);
            case C:
                return new Point(centreX, centreY);
            default:
                throw new IllegalArgumentException("Unknown position " + position);
        }
    }

    /**
     * Closes nothing itself: the windows are closed by their {@link ActionResult}s.
     */
    @Override
    public void destroy() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                removeAll();
            }
        });
    }

    /** A tool window that follows the state of its {@link WindowAware}. */
    private final class ToolDialog implements ModelEventHandler {

        private final String name;
        private final JComponent content;
        private final WindowAware window;
        private final Action2 closeAction;
        private JDialog dialog;
        /** The preferred size of the content when the window was last packed. */
        private Dimension packed;

        ToolDialog(String name, JComponent content, WindowAware window, Action2 closeAction) {
            this.name = name;
            this.content = content;
            this.window = window;
            this.closeAction = closeAction;
        }

        @Override
        public void modelChanged(ModelEvent2 event) {
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }

        private void update() {
            if (window.isActive() && isShowing()) {
                if (dialog == null) {
                    dialog = create();
                }
                dialog.setTitle(window.getTitle());
                if (!dialog.isVisible() || !content.getPreferredSize().equals(packed)) {
                    // first shown, or its content asks for another size (the macro after the label)
                    packed = content.getPreferredSize();
                    dialog.pack();
                }
                if (!dialog.isVisible()) {
                    Point corner = getLocationOnScreen();
                    dialog.setLocation(place(getPosition(name),
                                             new Rectangle(corner, getSize()), dialog.getSize()));
                    dialog.setVisible(true);
                }
            } else if (dialog != null) {
                dialog.setVisible(false);
            }
        }

        private JDialog create() {
            Window owner = SwingUtilities.getWindowAncestor(WindowContainingComponent.this);
            JDialog created = new JDialog(owner, window.getTitle());
            created.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            created.getContentPane().add(content, BorderLayout.CENTER);
            if (window.getHelpText() != null) {
                content.setToolTipText(window.getHelpText());
            }
            created.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeAction.perform("user");
                }
            });
            return created;
        }

        void dispose() {
            if (dialog != null) {
                dialog.dispose();
                dialog = null;
            }
        }
    }
}
