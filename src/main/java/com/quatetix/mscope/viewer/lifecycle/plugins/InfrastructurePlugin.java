package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.ActionExecutor;
import viewer.display.TaskQueue2;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.commonviewer.common.event.StatusBarMessageService;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

/**
 * Sets up what the application runs on: the event bus of the status messages, the executor of the background work
 * (downloads, service requests: as many threads as configured for downloads), the executor of the results (the
 * Swing event thread), the access to the media server that runs on them, and the channel to the MediaComm
 * services.
 */
public class InfrastructurePlugin extends ViewerLifecyclePlugin {

    /** Runs the results of background work on the Swing event thread. */
    private static final ActionExecutor EVENT_THREAD = new ActionExecutor() {
        @Override
        public void execute(Runnable task) {
            EdtExecutor.runLater(task);
        }
    };

    public InfrastructurePlugin(LifecycleContext context) {
        super(context);
        addStep(new Infrastructure());
    }

    private class Infrastructure extends ViewerLifecycleStep {
        private StatusBarMessageService eventBus;
        private TaskQueue2 backgroundTasks;

        private Infrastructure() {
            super(InfrastructurePlugin.this);
        }

        @Override
        protected void start() {
            eventBus = new StatusBarMessageService();
            context.setEventBus(eventBus);

            backgroundTasks = new TaskQueue2(Math.max(1, context.getModel().getDownloadThreadCount()), "viewer-tasks");
            context.setPrimaryState(backgroundTasks);
            context.setSecondaryState(EVENT_THREAD);
            // no option asks for zoomed levels on media without optical magnification
            context.setProvider(new DataProvider(backgroundTasks, EVENT_THREAD, 0L,
                    context.getModel().getMinimumOpticalZoom()));

            context.resetMediaComm();
        }

        @Override
        protected void stop() {
            context.clearProvider();
            context.resetSecondaryState();
            context.resetPrimaryState();
            backgroundTasks.shutdown();
            backgroundTasks = null;

            context.clearEventBus();
            eventBus.destroy();
            eventBus = null;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return ViewerLifecycleStage.INFRASTRUCTURE_SETUP;
        }
    }
}
