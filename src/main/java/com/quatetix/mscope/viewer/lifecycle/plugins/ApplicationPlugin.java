package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.AnnotationLayer;
import viewer.display.ConstantValue;
import viewer.display.DisplayRequest;
import viewer.display.MediaInfo;
import viewer.display.ProcessLoader;
import viewer.display.SlideModelProducer;
import viewer.display.ViewerConfig;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.ems.imaging.virtual.FileImageSourceFactory;
import com.quatetix.mscope.viewer.context.application.impl.ViewerController;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import org.apache.log4j.Logger;

/**
 * Creates the application: the viewer controller, on the configuration, resources and infrastructure of the
 * context, showing the configured reference media in its first viewport. Media on the server (http) are loaded
 * through the data provider ({@link ProcessLoader}), local files through {@link FileImageSourceFactory}.
 */
public class ApplicationPlugin extends ViewerLifecyclePlugin {

    private static final Logger LOG = Logger.getLogger(ApplicationPlugin.class);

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
                    createSlideModelProducer(),
                    context.getEventBus());
            context.setApplicationContext(application);
        }

        /**
         * @return the producer of the media information: the server's loader for the requests it supports, else
         * the local files' one
         */
        private SlideModelProducer createSlideModelProducer() {
            final SlideModelProducer local = new FileImageSourceFactory();
            final SlideModelProducer remote = new ProcessLoader(context.getPrimaryState(), new FailureHandler() {
                @Override
                public void handleFailure(ProcessExecutable executable, Exception cause) {
                    LOG.error("Could not load the media information", cause);
                }
            }, context.getProvider(), null);
            return new SlideModelProducer() {
                @Override
                public boolean supports(DisplayRequest request) {
                    return remote.supports(request) || local.supports(request);
                }

                @Override
                public void produce(DisplayRequest request, ResultSink<MediaInfo> sink, FailureHandler errorHandler) {
                    (remote.supports(request) ? remote : local).produce(request, sink, errorHandler);
                }
            };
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
