package com.quatetix.mscope.viewer.component;

import viewer.display.ParameterSet;
import viewer.display.ParameterTransaction;

/**
 * Which parameter models a component has, by scope, with their parameters, their default values and the codecs
 * that save them in a viewer state. A scope without parameters has no model. Made by {@link ComponentSpecBuilder}.
 *
 * @param <EDP> the data (per media) parameters
 * @param <ASDP> the application parameters
 * @param <MASDP> the media application parameters
 * @param <DSDP> the display parameters
 * @param <MDSDP> the media display parameters
 */
public final class ComponentSpec<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>> {

    private final Scope<EDP> data;
    private final Scope<ASDP> appState;
    private final Scope<MASDP> mediaAppState;
    private final Scope<DSDP> displayState;
    private final Scope<MDSDP> mediaDisplayState;

    ComponentSpec(Scope<EDP> data, Scope<ASDP> appState, Scope<MASDP> mediaAppState, Scope<DSDP> displayState,
                  Scope<MDSDP> mediaDisplayState) {
        this.data = data;
        this.appState = appState;
        this.mediaAppState = mediaAppState;
        this.displayState = displayState;
        this.mediaDisplayState = mediaDisplayState;
    }

    public boolean hasDataModel() {
        return data.hasModel();
    }

    public ParameterSet<EDP> getDataModelKey() {
        return data.parameters;
    }

    public ParameterTransaction<EDP> getDataModelOptions() {
        return data.defaults;
    }

    public boolean hasAppStateModel() {
        return appState.hasModel();
    }

    public ParameterSet<ASDP> getAppStateKey() {
        return appState.parameters;
    }

    public boolean hasMediaAppStateModel() {
        return mediaAppState.hasModel();
    }

    public ParameterSet<MASDP> getMediaAppStateKey() {
        return mediaAppState.parameters;
    }

    public ParameterTransaction<MASDP> getMediaAppStateOptions() {
        return mediaAppState.defaults;
    }

    public boolean hasDisplayStateModel() {
        return displayState.hasModel();
    }

    public ParameterSet<DSDP> getDisplayStateKey() {
        return displayState.parameters;
    }

    public ParameterTransaction<DSDP> getDisplayStateOptions() {
        return displayState.defaults;
    }

    public boolean hasMediaDisplayStateModel() {
        return mediaDisplayState.hasModel();
    }

    public ParameterSet<MDSDP> getMediaDisplayStateKey() {
        return mediaDisplayState.parameters;
    }

    public ParameterTransaction<MDSDP> getMediaDisplayStateOptions() {
        return mediaDisplayState.defaults;
    }

    /**
     * @return whether the application model is saved in the viewer state
     */
    public boolean hasApplicationState() {
        return appState.isSaved();
    }

    public ParameterCodec<ASDP> applicationCodec() {
        return appState.codec;
    }

    /**
     * @return whether the display models are saved in the viewer state
     */
    public boolean hasDisplayState() {
        return displayState.isSaved();
    }

    public ParameterCodec<DSDP> displayCodec() {
        return displayState.codec;
    }

    /**
     * @return whether the media application models are saved in the viewer state
     */
    public boolean hasMediaState() {
        return mediaAppState.isSaved();
    }

    public ParameterCodec<MASDP> mediaCodec() {
        return mediaAppState.codec;
    }

    /**
     * @return whether the media display models are saved in the viewer state
     */
    public boolean hasMediaDisplayState() {
        return mediaDisplayState.isSaved();
    }

    public ParameterCodec<MDSDP> mediaDisplayCodec() {
        return mediaDisplayState.codec;
    }

    /** The parameters, defaults and codec of one scope; no parameters means no model. */
    static final class Scope<P> {
        final ParameterSet<P> parameters;
        final ParameterTransaction<P> defaults;
        final ParameterCodec<P> codec;

        Scope(ParameterSet<P> parameters, ParameterTransaction<P> defaults, ParameterCodec<P> codec) {
            this.parameters = parameters;
            this.defaults = defaults;
            this.codec = codec;
        }

        boolean hasModel() {
            return parameters != null;
        }

        boolean isSaved() {
            return parameters != null && codec != null;
        }
    }
}
