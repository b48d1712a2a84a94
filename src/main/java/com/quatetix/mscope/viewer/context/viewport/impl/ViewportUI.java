package com.quatetix.mscope.viewer.context.viewport.impl;

import viewer.display.Action2;
import viewer.display.Pair;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowContainingComponent;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowPosition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.border.Border;

/**
 * The panel of one viewport: shows the image views of its displays on top of each other, opens its tool windows,
 * and marks itself with a border while it is the active viewport of a grid of several.
 */
public class ViewportUI extends WindowContainingComponent implements ModelEventHandler {

    private static final long serialVersionUID = 1L;

    private static final Border ACTIVE_BORDER = BorderFactory.createLineBorder(new Color(72, 142, 146), 2);
    private static final Border INACTIVE_BORDER = BorderFactory.createLineBorder(Color.GRAY, 2);
    private static final Border NO_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    private final ViewportModelObserver model;
    private final JPanel views = new JPanel();

    public ViewportUI(ViewportModelObserver model) {
        super(Collections.<Pair<String, WindowPosition>>emptyList());
        this.model = model;
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                setLayout(new BorderLayout());
                views.setLayout(new OverlayLayout(views));
                setContent(views);
                refreshBorder();
            }
        });
        model.addListener(this);
    }

    /**
     * Adds the image view of a display over the views there are.
     */
    public void addView(final JComponent view) {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                views.add(view, 0);
                views.revalidate();
                views.repaint();
            }
        });
    }

    /**
     * Shows a tool window of the viewport while its state is active; the sizer is told the size the window gives its
     * content whenever it changes (the user resizes the window), so that it can fit the content to it.
     *
     * @return closes the window for good
     */
    public ActionResult addWindow(String id, final JComponent item, WindowAware options, Action2 action,
                                  final ActionGroup<ImageSize> sizerScaler) {
        final ComponentAdapter resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                sizerScaler.perform(new ImageSize(item.getWidth(), item.getHeight()), "system");
            }
        };
        item.addComponentListener(resizeListener);
        return new ActionResult.CompositeSubscription(new ActionResult() {
            @Override
            public void deactivate() {
                item.removeComponentListener(resizeListener);
            }
        }, showWindow(id, item, options, action));
    }

    @Override
    public void modelChanged(ModelEvent2 event) {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                refreshBorder();
            }
        });
    }

    private void refreshBorder() {
        if (model.isReady()) {
            setBorder(ACTIVE_BORDER);
        } else if (model.isApplicationReady() && model.isNotCurrent()) {
            setBorder(INACTIVE_BORDER);
        } else {
            setBorder(NO_BORDER);
        }
        repaint();
    }

    @Override
    public void destroy() {
        try {
            model.removeListener(this);
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    views.removeAll();
                }
            });
        } finally {
            super.destroy();
        }
    }
}
