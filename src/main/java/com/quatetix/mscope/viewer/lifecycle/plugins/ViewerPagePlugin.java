package com.quatetix.mscope.viewer.lifecycle.plugins;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.lifecycle.LifecyclePluginException;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Builds the viewer window: puts the pages into the container of the viewer's host, with the page of the
 * application ({@code "ViewerPage"}) among them.
 */
public class ViewerPagePlugin extends ViewerLifecyclePlugin {

    static final String PAGE_NAME = "ViewerPage";

    public ViewerPagePlugin(LifecycleContext context) {
        super(context);
        addStep(new PageBuilder());
    }

    private class PageBuilder extends ViewerLifecycleStep {
        private Container window;
        private ActionResult page;

        private PageBuilder() {
            super(ViewerPagePlugin.this);
        }

        @Override
        protected void start() throws LifecyclePluginException {
            final Container root = ViewerWindow.getInstance().getRootContainer();
            if (root == null) {
                throw new LifecyclePluginException("The viewer has no window");
            }
            final PageChangeController pages = PageChangeController.getInstance();
            page = pages.addPage(PAGE_NAME, context.getApplicationContext().getRootComponent());
            window = root;
            EdtExecutor.runAndWait(new Runnable() {
                @Override
                public void run() {
                    root.setLayout(new BorderLayout());
                    root.add(pages.getView(), BorderLayout.CENTER);
                    root.validate();
                }
            });
        }

        @Override
        protected void stop() {
            page.deactivate();
            page = null;
            final Container root = window;
            window = null;
            final JComponent view = PageChangeController.getInstance().getView();
            EdtExecutor.runAndWait(new Runnable() {
                @Override
                public void run() {
                    root.remove(view);
                    root.validate();
                }
            });
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return ViewerLifecycleStage.UI_SETUP;
        }
    }
}
