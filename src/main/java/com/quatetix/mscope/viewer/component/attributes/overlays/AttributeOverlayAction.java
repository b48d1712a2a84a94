/*
 * Toggles the overlay visibility state under the toggleOverlayAction id, with a StateCondition
 * bound to overlayVisible. It is also disabled while the overlay model has no entries. It listens
 * to that model so its enablement is re-evaluated whenever the entries change.
 */
package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.ObservableValue;
import viewer.display.MediaSetListener;
import viewer.display.ActionBase;
import viewer.display.StateSource;
import viewer.display.StateCondition;

import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.viewer.component.attributes.AttributeAction;
import com.quatetix.mscope.viewer.component.attributes.AttributeStateParameter;

/**
 * Action bound to the attribute overlay visibility state; enabled only while
 * the overlay model has entries.
 */
public class AttributeOverlayAction extends ActionBase<AttributeAction> implements MediaSetListener<Iterable<NamedValue>> {

    private final AttributeOverlayModel attributeModel;

    public AttributeOverlayAction(StateSource<AttributeStateParameter> stateSource,
                                  AttributeOverlayModel attributeModel) {
        super(AttributeAction.toggleOverlayAction,
                new StateCondition(AttributeStateParameter.overlayVisible, stateSource));
        this.attributeModel = attributeModel;
        attributeModel.addListener(this);
    }

    @Override
    public void destroy() {
        try {
            attributeModel.removeListener(this);
        } finally {
            super.destroy();
        }
    }

    @Override
    public boolean isEnabled(String target) {
        // Both conditions must hold; with no entries the action is disabled whatever the base
        // state says.
        return attributeModel.hasEntries() && super.isEnabled(target);
    }

    @Override
    public void valueChanged(ObservableValue<Iterable<NamedValue>> event, Iterable<NamedValue> data) {
        // Entries may have become empty or non-empty, so the base refresh is asked to re-evaluate
        // the action.
        refresh();
    }
}
