package com.quatetix.mscope.viewer.component;

import viewer.display.ObservableMap;
import viewer.display.ParameterModel;
import viewer.display.StateSource;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

/**
 * The parameter models of a component, by scope: per media (data), for the application, per display and per
 * (media, display). A model that is checked out is returned when its user is done with it.
 *
 * @param <EDP> the data scope parameters
 * @param <ASDP> the application scope parameters
 * @param <MASDP> the media application scope parameters
 * @param <DSDP> the display scope parameters
 * @param <MDSDP> the media display scope parameters
 */
public interface ComponentCore<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>> {

    /**
     * @return the name of the component
     */
    String getName();

    /**
     * @return a readable description of the component
     */
    String getDescription();

    /**
     * @param mediaId the media
     * @return the data model of the media, kept until {@link #returnDataModel(ParameterModel)}
     */
    StateSource<EDP> checkoutDataModel(MediaIdentifier mediaId);

    /**
     * @param model a model from {@link #checkoutDataModel(MediaIdentifier)}
     */
    void returnDataModel(ParameterModel<EDP> model);

    /**
     * @return the data model bound to each display
     */
    ObservableMap<SlideViewModel, ParameterModel<EDP>> getDataModelObservable();

    /**
     * @return the application scope model
     */
    StateSource<ASDP> getAppStateModel();

    /**
     * @param viewContext an image display
     * @return the display model of the display
     */
    StateSource<DSDP> checkoutDisplayModel(SlideViewModel viewContext);

    /**
     * @return the display model bound to each display
     */
    ObservableMap<SlideViewModel, ParameterModel<DSDP>> getDisplayStateObservable();

    /**
     * @param mediaId the media
     * @param viewContext an image display
     * @return the model of the media on that display, kept until {@link #returnMediaDisplayModel(ParameterModel)}
     */
    StateSource<MDSDP> checkoutMediaDisplayModel(MediaIdentifier mediaId, SlideViewModel viewContext);

    /**
     * @param model a model from {@link #checkoutMediaDisplayModel(MediaIdentifier, SlideViewModel)}
     */
    void returnMediaDisplayModel(ParameterModel<MDSDP> model);

    /**
     * @return the media display model bound to each display
     */
    ObservableMap<SlideViewModel, ParameterModel<MDSDP>> getMediaDisplayStateObservable();
}
