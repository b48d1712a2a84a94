/*
 * Builds a viewer lifecycle wired for either normal or debug use. It fills one shared
 * LifecycleContext with the debug flag and an ordered list of component factories, hands that
 * context to a new ViewerLifecycle, and then registers plugins that each receive the same context.
 * Debug builds add a media-set factory, page selection, and the welcome and directory-scanner page
 * plugins. Normal builds instead add audit, attributes, annotation, export, sub-image,
 * thumbnail-map and trace components. ToolsComponent is included only when no Java security
 * manager is installed.
 */
package com.quatetix.mscope.viewer.lifecycle;

import viewer.display.AuditComponentProvider;
import viewer.display.CollaborationComponentProvider;
import viewer.display.MediaSetComponentFactory;
import viewer.display.MediaSetComponentProvider;
import viewer.display.StatusComponent;

import com.quatetix.mscope.common.lifecycle.LifecycleInitializationException;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.annotations.AnnotationFeature;
import com.quatetix.mscope.viewer.component.attributes.AttributesComponent;
import com.quatetix.mscope.viewer.component.colour.ColourComponent;
import com.quatetix.mscope.viewer.component.export.ExportComponent;
import com.quatetix.mscope.viewer.component.help.HelpComponent;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionComponent;
import com.quatetix.mscope.viewer.component.magnifier.MagnifierComponent;
import com.quatetix.mscope.viewer.component.measurement.MeasurementComponent;
import com.quatetix.mscope.viewer.component.mediastack.MediaStackComponent;
import com.quatetix.mscope.viewer.component.navigation.NavigationComponent;
import com.quatetix.mscope.viewer.component.pageselection.PageSelectionComponent;
import com.quatetix.mscope.viewer.component.savestate.SaveStateComponent;
import com.quatetix.mscope.viewer.component.sendlogs.SendLogsComponent;
import com.quatetix.mscope.viewer.component.subimages.SubImagesComponent;
import com.quatetix.mscope.viewer.component.thumbnailmap.ThumbnailMapComponent;
import com.quatetix.mscope.viewer.component.tools.ToolsComponent;
import com.quatetix.mscope.viewer.component.tracemask.ThumbnailTraceComponent;
import com.quatetix.mscope.viewer.lifecycle.plugins.ApplicationPlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.ConfigLoadPlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.DirectoryScannerPagePlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.ExceptionHandlerPlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.StartupPlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.SystemCheckFunctionality;
import com.quatetix.mscope.viewer.lifecycle.plugins.ResourcesPlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.InfrastructurePlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.MemoryReservationPlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.ViewerPagePlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.WelcomePagePlugin;

import java.util.LinkedList;
import java.util.List;

public class LifecycleFactory {
    /**
     * Counting what is added below, with no security manager create(false) gives 13 shared plus 7
     * normal-only factories, 20 in all, and 9 plugins. Under the same condition, create(true)
     * gives 13 plus 2 factories, 15 in all, and 11 plugins.
     */
    public static ViewerLifecycle create(boolean debugMode) throws LifecycleInitializationException {
        LifecycleContext context = new LifecycleContext();
        context.setDebugMode(debugMode);

        // LinkedList keeps insertion order, so anyone iterating the context's components sees them
        // in exactly the order they are added here.
        List<ComponentFactory> factories = new LinkedList<ComponentFactory>();

        factories.add(new MediaSetComponentProvider());
        factories.add(new MediaStackComponent());
        factories.add(new StatusComponent());
        factories.add(new HelpComponent());

        factories.add(new SaveStateComponent());

        factories.add(new NavigationComponent());
        factories.add(new MeasurementComponent());
        factories.add(new ColourComponent());
        factories.add(new MagnifierComponent());
        factories.add(new ImageSelectionComponent());
        factories.add(new CollaborationComponentProvider());
        factories.add(new SendLogsComponent(SendLogsComponent.Software.VIEWER));
        // System.getSecurityManager returns null when no security manager is installed; when one
        // is installed, ToolsComponent is left out entirely.
        if (System.getSecurityManager() == null) {
            factories.add(new ToolsComponent());
        }

        // Stays null outside debug mode. It is only passed on inside the later debugMode branch,
        // so DirectoryScannerPagePlugin always receives the instance that was also registered as a
        // component.
        MediaSetComponentFactory mediaSetFactory = null;
        if (debugMode) {
            mediaSetFactory = new MediaSetComponentFactory();
            factories.add(mediaSetFactory);
            factories.add(new PageSelectionComponent());
        } else {
            factories.add(new AuditComponentProvider());
            factories.add(new AttributesComponent());
            factories.add(new AnnotationFeature());
            factories.add(new ExportComponent());
            factories.add(new SubImagesComponent());
            factories.add(new ThumbnailMapComponent());
            factories.add(new ThumbnailTraceComponent());
        }

        // Set before the lifecycle and the plugins are constructed, so any of them reading
        // components from the context during construction already sees the full list.
        context.setComponents(factories);
        ViewerLifecycle lifecycle = new ViewerLifecycle(context);

        // Every plugin gets the same context object, and each registers steps that declare their
        // own stage and priority. For example, ExceptionHandlerPlugin's installer declares BIGBANG
        // while ConfigLoadPlugin's loader declares CONFIGURATION_SETUP.
        lifecycle.addPlugin(new ExceptionHandlerPlugin(context));
        lifecycle.addPlugin(new MemoryReservationPlugin(context));
        lifecycle.addPlugin(new ConfigLoadPlugin(context));
        lifecycle.addPlugin(new ResourcesPlugin(context));
        lifecycle.addPlugin(new ApplicationPlugin(context));
        lifecycle.addPlugin(new InfrastructurePlugin(context));
        lifecycle.addPlugin(new ViewerPagePlugin(context));
        lifecycle.addPlugin(new SystemCheckFunctionality(context));
        lifecycle.addPlugin(new StartupPlugin(context));

        // These pages exist only in debug mode, and the directory scanner receives the media-set
        // factory created in the debug branch above.
        if (debugMode) {
            lifecycle.addPlugin(new WelcomePagePlugin(context));
            lifecycle.addPlugin(new DirectoryScannerPagePlugin(context, mediaSetFactory));
        }

        return lifecycle;
    }
}
