package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.ParameterReader;

import com.quatetix.mscope.viewer.component.attributes.AttributeParameter;

/**
 * Finds the value of an attribute by name: among the mScope attributes first, then among the attributes
 * embedded in the image.
 */
final class AttributeValueResolver {

    private AttributeValueResolver() {
    }

    /**
     * @return the value of the attribute, null when the media has no attribute of that name
     */
    static String resolve(String name, ParameterReader<AttributeParameter> attributes) {
        String value = attributes.getValue(AttributeParameter.ATTRIBUTES, name);
        if (value == null) {
            value = attributes.getValue(AttributeParameter.SLIDE_ATTRIBUTES, name);
        }
        return value;
    }
}
