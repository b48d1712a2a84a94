package com.quatetix.mscope.viewer.component;

import viewer.display.ObservableMap;
import viewer.display.ParameterModel;
import viewer.display.StateSource;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

/**
 * Base of the per-viewport and per-display parts of a component: they check the component's parameter models
 * out of the part that made them ({@link #getDelegate()}), and release what they registered on deactivation.
 */
public abstract class CheckoutComponent<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>>
        extends ChangeNotifier implements ComponentCore<EDP, ASDP, MASDP, DSDP, MDSDP> {

    /**
     * @return the part that owns the models
     */
    protected abstract ComponentCore<EDP, ASDP, MASDP, DSDP, MDSDP> getDelegate();

    @Override
    public StateSource<EDP> checkoutDataModel(MediaIdentifier mediaId) {
        return getDelegate().checkoutDataModel(mediaId);
    }

    @Override
    public void returnDataModel(ParameterModel<EDP> model) {
        getDelegate().returnDataModel(model);
    }

    @Override
    public ObservableMap<SlideViewModel, ParameterModel<EDP>> getDataModelObservable() {
        return getDelegate().getDataModelObservable();
    }

    @Override
    public StateSource<ASDP> getAppStateModel() {
        return getDelegate().getAppStateModel();
    }

    @Override
    public StateSource<DSDP> checkoutDisplayModel(SlideViewModel viewContext) {
        return getDelegate().checkoutDisplayModel(viewContext);
    }

    @Override
    public ObservableMap<SlideViewModel, ParameterModel<DSDP>> getDisplayStateObservable() {
        return getDelegate().getDisplayStateObservable();
    }

    @Override
    public StateSource<MDSDP> checkoutMediaDisplayModel(MediaIdentifier mediaId, SlideViewModel viewContext) {
        return getDelegate().checkoutMediaDisplayModel(mediaId, viewContext);
    }

    @Override
    public void returnMediaDisplayModel(ParameterModel<MDSDP> model) {
        getDelegate().returnMediaDisplayModel(model);
    }

    @Override
    public ObservableMap<SlideViewModel, ParameterModel<MDSDP>> getMediaDisplayStateObservable() {
        return getDelegate().getMediaDisplayStateObservable();
    }
}
