/*
 * Exposes the navigation parameter model as an observable value. It registers itself on the model
 * when built, turns every parameter change into notifyChanged, and answers getValue with a fresh
 * snapshot of layer, center, rotation and viewport. destroy must be called to take it off the
 * model.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.BaseModel;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;

class NavigationStateObserver extends BaseModel implements ParameterListener<NavigationParameter> {

    private final ParameterModel<NavigationParameter> state;

    NavigationStateObserver(ParameterModel<NavigationParameter> state) {
        this.state = state;
        state.addListener(this);
    }

    @Override
    public void destroy() {
        // Unregistering sits in try so super.destroy still runs if removeListener throws.
        try {
            state.removeListener(this);
        } finally {
            super.destroy();
        }
    }

    public RequestedImagePosition createSnapshot() {
        // A new object is built on every call from the values the model holds at that moment;
        // nothing is cached.
        return new RequestedImagePositionImpl(
                state.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER),
                state.get(NavigationParameter.CENTER_PARAMETER),
                state.get(NavigationParameter.ROTATION_PARAMETER),
                state.get(NavigationParameter.VIEWPORT_PARAMETER)
        );
    }

    @Override
    public void parameterChanged(ParameterModel<NavigationParameter> state, ParameterChange<NavigationParameter> change) {
        notifyChanged();
    }

    @Override
    public Object getValue() {
        return createSnapshot();
    }

}
