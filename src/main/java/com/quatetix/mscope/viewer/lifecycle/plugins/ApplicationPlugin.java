package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.AnnotationLayer;
import viewer.display.ConstantValue;
import viewer.display.ViewerConfig;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.ems.imaging.virtual.FileImageSourceFactory;
import com.quatetix.mscope.viewer.context.application.impl.ViewerController;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

/**
 * Creates the application: the viewer controller, on the configuration, resources and infrastructure of the
 * context, showing the configured reference media in its first viewport.
 */
public class ApplicationPlugin extends ViewerLifecyclePlugin {

    public ApplicationPlugin(LifecycleContext context) {
        super(context);
        addStep(new ApplicationCreator());
    }

    private class ApplicationCreator extends ViewerLifecycleStep {
        private ApplicationCreator() {
            super(ApplicationPlugin.this);
        }

        @Override
        protected void start() {
            ViewerConfig configuration = context.getModel();
            AnnotationLayer reference = configuration.getReference();
            ViewerController application = new ViewerController(configuration,
                    context.getProvider(),
                    context.getResourceProvider(),
                    context.getMediaComm(),
                    context.getPrimaryState(),
                    context.getSecondaryState(),
                    new ConstantValue<AnnotationLayer>(reference != null ? reference : AnnotationLayer.NONE),
                    new FileImageSourceFactory(),
                    context.getEventBus());
            context.setApplicationContext(application);
        }

        @Override
        protected void stop() {
            ViewerController application = context.getApplicationContext();
            context.clearApplicationContext();
            application.destroy();
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return ViewerLifecycleStage.APPLICATION_SETUP;
        }
    }
}
