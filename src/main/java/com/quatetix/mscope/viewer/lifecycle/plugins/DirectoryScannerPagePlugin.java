package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.MediaSetComponentFactory;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.lifecycle.LifecyclePluginException;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;
import com.quatetix.mscope.viewer.context.directoryscanner.impl.DirectoryScannerController;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

/**
 * Adds the directory scanner page of the local viewer ({@code "DirectoryScannerPage"}): scans the slide directory,
 * lists the slides found, opens the chosen one in the active viewport; the media set component shows the slides
 * of the scanner.
 */
public class DirectoryScannerPagePlugin extends ViewerLifecyclePlugin {

    static final String PAGE_NAME = "DirectoryScannerPage";

    private final MediaSetComponentFactory mediaSetFactory;

    public DirectoryScannerPagePlugin(LifecycleContext context, MediaSetComponentFactory mediaSetFactory) {
        super(context);
        this.mediaSetFactory = mediaSetFactory;
        addStep(new ScannerPageBuilder());
    }

    private class ScannerPageBuilder extends ViewerLifecycleStep {
        private ActionResult page;

        private ScannerPageBuilder() {
            super(DirectoryScannerPagePlugin.this);
        }

        @Override
        protected void start() throws LifecyclePluginException {
            ActionGroup<MediaSetItem> openMedia = context.getApplicationContext().getContext()
                    .createValueControl(ImageDisplayAction.switchMediaAction);
            DirectoryScannerController scanner;
            try {
                scanner = new DirectoryScannerController(openMedia);
            } catch (Exception e) {
                throw new LifecyclePluginException("The directory scanner could not be started", e);
            }
            mediaSetFactory.setMediaModel(scanner.getViewerContext().getMediaModel());
            page = PageChangeController.getInstance().addPage(PAGE_NAME, scanner.getScannerUi());
        }

        @Override
        protected void stop() {
            page.deactivate();
            page = null;
            mediaSetFactory.setMediaModel(null);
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
