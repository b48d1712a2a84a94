/*
 * Holds the shared services and state that lifecycle plugins read and write while the viewer
 * starts and stops. LifecycleFactory creates one instance, sets the debug flag and the component
 * factories, and passes that same object to the lifecycle and to every plugin it registers. A
 * value set by one step is therefore what later steps read: ConfigLoadPlugin stores the
 * configuration here, and the system-check popup reads it back. Each slot has a getter and a
 * setter, and most also have a clear method that nulls the slot or a reset method that stores a
 * placeholder constant.
 */
package com.quatetix.mscope.viewer.lifecycle;

import viewer.display.ActionExecutor;
import viewer.display.ViewerConfig;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;

import com.quatetix.mscope.commonviewer.common.event.StatusBarMessageService;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.context.application.impl.ViewerController;

public class LifecycleContext {
    /**
     * Read by ConfigLoadPlugin's step when it builds the viewer configuration, and null until some
     * caller sets it.
     */
    private Translator translator;
    /**
     * Written by ConfigLoadPlugin on start and cleared on its stop, and null before then, so
     * readers such as the system-check popup depend on that step having run.
     */
    private ViewerConfig model;
    private StatusBarMessageService eventBus;
    private MediaCommChannel mediaComm;
    private ActionExecutor primaryState;
    private ActionExecutor secondaryState;
    private DataProvider provider;
    private EmapiServiceProvider resourceProvider;
    private ViewerController applicationContext;
    private ViewerState viewerState;
    /**
     * Holds the list order LifecycleFactory built, and is the order anyone iterating sees. There
     * is no clear method, so it stays set after shutdown.
     */
    private Iterable<ComponentFactory> components;

    /**
     * Defaults to false, and LifecycleFactory sets it from its create argument before anything
     * else.
     */
    private boolean debugMode = false;


    public Translator getTranslator() {
        return translator;
    }

    public void setTranslator(Translator translator) {
        this.translator = translator;
    }

    public ViewerConfig getModel() {
        return model;
    }

    public void setModel(ViewerConfig model) {
        this.model = model;
    }

    /**
     * After this, getModel returns null until ConfigLoadPlugin's step runs again.
     */
    public void clearModel() {
        model = null;
    }

    public StatusBarMessageService getEventBus() {
        return eventBus;
    }

    public void setEventBus(StatusBarMessageService eventBus) {
        this.eventBus = eventBus;
    }

    public void clearEventBus() {
        this.eventBus = null;
    }

    public MediaCommChannel getMediaComm() {
        return mediaComm;
    }

    public void setMediaComm(MediaCommChannel mediaComm) {
        this.mediaComm = mediaComm;
    }

    /**
     * Unlike the clear methods, this and the other reset methods store the type's placeholder
     * constant rather than null, so the getter returns that constant afterwards.
     */
    public void resetMediaComm() {
        this.mediaComm = MediaCommChannel.NONE;
    }

    public ActionExecutor getPrimaryState() {
        return primaryState;
    }

    public void setPrimaryState(ActionExecutor primaryState) {
        this.primaryState = primaryState;
    }

    public void resetPrimaryState() {
        this.primaryState = ActionExecutor.DEFAULT;
    }

    public ActionExecutor getSecondaryState() {
        return secondaryState;
    }

    public void setSecondaryState(ActionExecutor secondaryState) {
        this.secondaryState = secondaryState;
    }

    public void resetSecondaryState() {
        this.secondaryState = ActionExecutor.DEFAULT;
    }

    public DataProvider getProvider() {
        return provider;
    }

    public void setProvider(DataProvider provider) {
        this.provider = provider;
    }

    public void clearProvider() {
        this.provider = null;
    }

    public EmapiServiceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(EmapiServiceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public void resetResourceProvider() {
        this.resourceProvider = EmapiServiceProvider.DEFAULT;
    }

    public ViewerController getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ViewerController applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void clearApplicationContext() {
        this.applicationContext = null;
    }

    public ViewerState getViewerState() {
        return viewerState;
    }

    public void setViewerState(ViewerState viewerState) {
        this.viewerState = viewerState;
    }

    public void clearViewerState() {
        this.viewerState = null;
    }

    public Iterable<ComponentFactory> getComponents() {
        return components;
    }

    /**
     * Keeps the caller's Iterable itself rather than a copy, so later changes to that list are
     * visible through getComponents.
     */
    public void setComponents(Iterable<ComponentFactory> components) {
        this.components = components;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
