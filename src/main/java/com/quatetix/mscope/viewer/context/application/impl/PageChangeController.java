package com.quatetix.mscope.viewer.context.application.impl;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The pages of the viewer window (the viewer, and locally the welcome page and the directory scanner), one shown at a
 * time. Buttons switch pages through it as an action listener: their action command names the page.
 */
public final class PageChangeController implements ActionListener {

    private static final Logger LOG = Logger.getLogger(PageChangeController.class);

    private static final PageChangeController INSTANCE = new PageChangeController();

    private final CardLayout cards = new CardLayout();
    private final JPanel view = new JPanel(cards);
    private final Map<String, Component> pages = new LinkedHashMap<String, Component>();

    private PageChangeController() {
    }

    public static PageChangeController getInstance() {
        return INSTANCE;
    }

    /**
     * @return the view holding the pages, to be put into the window
     */
    public JComponent getView() {
        return view;
    }

    /**
     * Adds a page under the name; the first page added is shown until another is.
     *
     * @return removes the page again
     */
    public synchronized ActionResult addPage(final String name, final Component page) {
        if (pages.containsKey(name)) {
            throw new IllegalArgumentException("There is a page " + name + " already");
        }
        pages.put(name, page);
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                view.add(page, name);
                view.revalidate();
            }
        });
        return new ActionResult() {
            @Override
            public void deactivate() {
                removePage(name, page);
            }
        };
    }

    private synchronized void removePage(String name, final Component page) {
        if (pages.get(name) != page) {
            return;
        }
        pages.remove(name);
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                view.remove(page);
                view.revalidate();
                view.repaint();
            }
        });
    }

    /**
     * Shows the page of the name; an unknown name is logged and the shown page stays.
     */
    public synchronized void showPage(final String name) {
        if (!pages.containsKey(name)) {
            LOG.warn("There is no page " + name);
            return;
        }
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                cards.show(view, name);
            }
        });
    }

    /**
     * Shows the page named by the action command of the event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        showPage(event.getActionCommand());
    }
}
