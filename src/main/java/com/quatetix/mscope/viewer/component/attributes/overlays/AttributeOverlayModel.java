/*
 * Derives the list of name-value pairs the overlay shows. For each selected attribute name in the
 * state model, it resolves the value against the attribute parameter model and keeps the pair only
 * if the value is non-empty. The list is rebuilt when the selection or either attribute map
 * changes, and listeners are told through notifyChanged.
 */
package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.BaseModel;
import viewer.display.ParameterModel;
import viewer.display.ParameterListener;
import viewer.display.ParameterChange;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.viewer.component.attributes.AttributeParameter;
import com.quatetix.mscope.viewer.component.attributes.AttributeStateParameter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Model for attribute overlay
 */
public class AttributeOverlayModel extends BaseModel {

    private final ParameterModel<AttributeParameter> parameterModel;
    private final ParameterModel<AttributeStateParameter> stateModel;

    /**
     * Starts as an empty immutable list; refresh swaps in a new list each time rather than editing
     * this one.
     */
    private List<NamedValue> entries = Collections.emptyList();

    public AttributeOverlayModel(ParameterModel<AttributeParameter> parameterModel,
                                 ParameterModel<AttributeStateParameter> stateModel) {
        this.parameterModel = parameterModel;
        this.stateModel = stateModel;

        parameterModel.addListener(parameterListener);
        stateModel.addListener(stateListener);

        // Listeners are attached before the first refresh, which computes the initial entries.
        refresh();
    }

    @Override
    public void destroy() {
        try {
            stateModel.removeListener(stateListener);
            stateListener = null;
            parameterModel.removeListener(parameterListener);
            parameterListener = null;
        } finally {
            super.destroy();
        }
    }

    public Iterable<NamedValue> getEntries() {
        return entries;
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    private void refresh() {
        // Keeps the order of the selected names. Blank resolved values are dropped, so a selected
        // attribute without a value produces no row.
        List<NamedValue> newEntries = new LinkedList<NamedValue>();

        for (final String fieldName : stateModel.get(AttributeStateParameter.selectedAttributes)) {
            String value = AttributeValueResolver.resolve(fieldName, parameterModel);
            if (!TextUtils.isEmpty(value)) {
                newEntries.add(new ImmutableNameValuePair(fieldName, value));
            }
        }

        // Skips notification only when the list was empty and stays empty. Any other refresh
        // notifies, even if the entries are unchanged.
        if (!entries.isEmpty() || !newEntries.isEmpty()) {
            entries = newEntries;
            notifyChanged();
        }
    }

    private ParameterListener<AttributeParameter> parameterListener = new ParameterListener<AttributeParameter>() {
        @Override
        public void parameterChanged(ParameterModel<AttributeParameter> model, ParameterChange<AttributeParameter> change) {
            // A selected name's value may come from either attribute map, so a change to either
            // one rebuilds the list.
            if (change.contains(AttributeParameter.ATTRIBUTES, AttributeParameter.SLIDE_ATTRIBUTES)) {
                refresh();
            }
        }
    };

    private ParameterListener<AttributeStateParameter> stateListener = new ParameterListener<AttributeStateParameter>() {
        @Override
        public void parameterChanged(ParameterModel<AttributeStateParameter> model, ParameterChange<AttributeStateParameter> change) {
            if (change.contains(AttributeStateParameter.selectedAttributes)) {
                refresh();
            }
        }
    };

    @Override
    public Object getValue() {
        // Exposes the same list as getEntries.
        return getEntries();
    }
}
