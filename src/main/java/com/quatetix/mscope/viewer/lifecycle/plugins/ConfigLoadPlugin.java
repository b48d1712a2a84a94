/*
 * Loads the viewer configuration during the CONFIGURATION_SETUP stage and publishes it in the
 * shared context, removing it again when the step stops.
 */
package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.ViewerConfig;
import viewer.display.ViewerConfigFactory;
import viewer.display.Messages;

import com.quatetix.mscope.common.lifecycle.LifecyclePluginException;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

public class ConfigLoadPlugin extends ViewerLifecyclePlugin {
    public ConfigLoadPlugin(LifecycleContext context) {
        super(context);
        addStep(new ConfigLoader());
    }

    private class ConfigLoader extends ViewerLifecycleStep {
        private ConfigLoader() {
            super(ConfigLoadPlugin.this);
        }

        @Override
        protected void start() throws LifecyclePluginException {

            // The configuration is built first because its language chooses which message bundles
            // load. It is stored in the context only after loading succeeds, so a failure in any
            // call above leaves the model unset.
            ViewerConfig configuration = ViewerConfigFactory.create(context.getTranslator());
            configuration.logSettings();
            Messages.loadBundles(configuration.getLanguage(),
                    new String[]{"applicationResources",
                    "applicationConfiguration"});
            context.setModel(configuration);
        }

        @Override
        protected void stop() throws LifecyclePluginException {
            // Nulls the model, so anything reading it after stop gets null.
            context.clearModel();
        }

        public ViewerLifecycleStage getViewerStage() {
            return ViewerLifecycleStage.CONFIGURATION_SETUP;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return getViewerStage();
        }
    }
}
