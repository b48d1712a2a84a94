package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.RecentFilesRegistry;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;
import com.quatetix.mscope.viewer.context.application.impl.ui.WelcomePage;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

/**
 * Adds the welcome page of the local viewer ({@code "WelcomePage"}) and shows it first: the recent files, opened in
 * the active viewport, and the way to the directory scanner page.
 */
public class WelcomePagePlugin extends ViewerLifecyclePlugin {

    static final String PAGE_NAME = "WelcomePage";

    public WelcomePagePlugin(LifecycleContext context) {
        super(context);
        addStep(new WelcomePageBuilder());
    }

    private class WelcomePageBuilder extends ViewerLifecycleStep {
        private WelcomePage welcomePage;
        private ActionResult page;

        private WelcomePageBuilder() {
            super(WelcomePagePlugin.this);
        }

        @Override
        protected void start() {
            ActionGroup<MediaSetItem> openMedia = context.getApplicationContext().getContext()
                    .createValueControl(ImageDisplayAction.switchMediaAction);
            welcomePage = new WelcomePage(openMedia);
            RecentFilesRegistry.getInstance().addObserver(welcomePage);
            welcomePage.update(RecentFilesRegistry.getInstance(), null);
            PageChangeController pages = PageChangeController.getInstance();
            page = pages.addPage(PAGE_NAME, welcomePage);
            pages.showPage(PAGE_NAME);
        }

        @Override
        protected void stop() {
            RecentFilesRegistry.getInstance().deleteObserver(welcomePage);
            page.deactivate();
            page = null;
            welcomePage = null;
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
