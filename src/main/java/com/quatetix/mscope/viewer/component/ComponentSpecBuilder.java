package com.quatetix.mscope.viewer.component;

import viewer.display.ParameterSet;
import viewer.display.ParameterTransaction;

/**
 * Builds a {@link ComponentSpec}: for each model scope that the component uses, its parameters, optionally the
 * default values set on each new model and the codec that saves the models in a viewer state.
 */
public class ComponentSpecBuilder<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>> {

    private ParameterSet<EDP> dataParameters;
    private ParameterSet<ASDP> appStateParameters;
    private ParameterCodec<ASDP> appStateCodec;
    private ParameterSet<DSDP> displayStateParameters;
    private ParameterTransaction<DSDP> displayStateDefaults;
    private ParameterCodec<DSDP> displayStateCodec;
    private ParameterSet<MDSDP> mediaDisplayStateParameters;
    private ParameterTransaction<MDSDP> mediaDisplayStateDefaults;
    private ParameterCodec<MDSDP> mediaDisplayStateCodec;

    /** A data model per media, with these parameters. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> dataModel(ParameterSet<EDP> parameters) {
        this.dataParameters = parameters;
        return this;
    }

    /** One application model, with these parameters. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> appState(ParameterSet<ASDP> parameters) {
        this.appStateParameters = parameters;
        return this;
    }

    /** Saves the application model with this codec. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> applicationCodec(ParameterCodec<ASDP> codec) {
        this.appStateCodec = codec;
        return this;
    }

    /** A model per image display, with these parameters. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> displayState(ParameterSet<DSDP> parameters) {
        this.displayStateParameters = parameters;
        return this;
    }

    /** Sets these values on each new display model. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> displayStateDefaults(ParameterTransaction<DSDP> defaults) {
        this.displayStateDefaults = defaults;
        return this;
    }

    /** Saves the display models with this codec. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> withHandler(ParameterCodec<DSDP> codec) {
        this.displayStateCodec = codec;
        return this;
    }

    /** A model per media and image display, with these parameters. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> mediaDisplayState(ParameterSet<MDSDP> parameters) {
        this.mediaDisplayStateParameters = parameters;
        return this;
    }

    /** Sets these values on each new media display model. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> mediaDisplayStateDefaults(
            ParameterTransaction<MDSDP> defaults) {
        this.mediaDisplayStateDefaults = defaults;
        return this;
    }

    /** Saves the media display models with this codec. */
    public ComponentSpecBuilder<EDP, ASDP, MASDP, DSDP, MDSDP> mediaDisplayCodec(ParameterCodec<MDSDP> codec) {
        this.mediaDisplayStateCodec = codec;
        return this;
    }

    /**
     * @return the specification of the scopes set so far
     */
    public ComponentSpec<EDP, ASDP, MASDP, DSDP, MDSDP> build() {
        return new ComponentSpec<EDP, ASDP, MASDP, DSDP, MDSDP>(
                new ComponentSpec.Scope<EDP>(dataParameters, null, null),
                new ComponentSpec.Scope<ASDP>(appStateParameters, null, appStateCodec),
                new ComponentSpec.Scope<MASDP>(null, null, null),
                new ComponentSpec.Scope<DSDP>(displayStateParameters, displayStateDefaults, displayStateCodec),
                new ComponentSpec.Scope<MDSDP>(mediaDisplayStateParameters, mediaDisplayStateDefaults,
                        mediaDisplayStateCodec));
    }
}
