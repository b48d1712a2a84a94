package com.quatetix.mscope.viewer.lifecycle.plugins;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;
import com.quatetix.mscope.viewer.context.application.impl.ViewerController;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import org.apache.log4j.Logger;

/**
 * Starts the viewer page: creates and starts the components of the viewer in the application, which opens the
 * first media; in server mode it shows the viewer page (locally the welcome page stays in front).
 */
public class StartupPlugin extends ViewerLifecyclePlugin {

    private static final Logger LOG = Logger.getLogger(StartupPlugin.class);

    public StartupPlugin(LifecycleContext context) {
        super(context);
        addStep(new Startup());
    }

    private class Startup extends ViewerLifecycleStep {
        private Startup() {
            super(StartupPlugin.this);
        }

        @Override
        protected void start() {
            ViewerController application = context.getApplicationContext();
            application.startComponents(context.getComponents());
            if (!context.isDebugMode()) {
                PageChangeController.getInstance().showPage(ViewerPagePlugin.PAGE_NAME);
            }
            LOG.info("Viewer started");
        }

        @Override
        protected void stop() {
            // the components are disposed of with the application
            LOG.info("Viewer stopping");
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return ViewerLifecycleStage.STARTUP;
        }
    }
}
