package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.ViewerConfig;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import java.util.Locale;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Provides the resources of the viewer once its configuration is known: the language of the Swing resources (the
 * texts of option panes and file choosers follow the viewer's language, like its own texts), and the provider of
 * the image resources (the producers of the media images).
 */
public class ResourcesPlugin extends ViewerLifecyclePlugin {

    private static final Logger LOG = Logger.getLogger(ResourcesPlugin.class);

    public ResourcesPlugin(LifecycleContext context) {
        super(context);
        addStep(new ResourceLoader());
    }

    private class ResourceLoader extends ViewerLifecycleStep {
        private Locale previousLocale;

        private ResourceLoader() {
            super(ResourcesPlugin.this);
        }

        @Override
        protected void start() {
            ViewerConfig configuration = context.getModel();
            previousLocale = JComponent.getDefaultLocale();
            String language = configuration.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                Locale locale = Locale.forLanguageTag(language.trim());
                JComponent.setDefaultLocale(locale);
                LOG.info("Swing resources in " + locale);
            }
            context.resetResourceProvider();
        }

        @Override
        protected void stop() {
            JComponent.setDefaultLocale(previousLocale);
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return ViewerLifecycleStage.RESOURCES_SETUP;
        }
    }
}
