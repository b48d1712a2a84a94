package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ObjectParameterSpec;
import viewer.display.Pair;

import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

/**
 * What the attribute tables show: the attributes of a kind (mScope or image attributes) as name/value rows, and
 * which of them the user may edit. Its handlers are told when the attributes change.
 */
interface AttributeViewModel {

    void addListener(ModelEventHandler handler);

    void removeListener(ModelEventHandler handler);

    /**
     * @param kind the attributes ({@link AttributeParameter#ATTRIBUTES} or {@link AttributeParameter#SLIDE_ATTRIBUTES})
     * @return their names and values, in order
     */
    Iterable<Pair<String, String>> getAttributes(ObjectParameterSpec.Entry<String, String, AttributeParameter> kind);

    /**
     * @return whether the user may change the value of the attribute
     */
    boolean isEditable(String name, ObjectParameterSpec.Entry<String, String, AttributeParameter> kind);
}
