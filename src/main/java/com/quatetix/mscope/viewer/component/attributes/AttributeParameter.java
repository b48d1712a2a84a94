package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.AreaParameterSpec;
import viewer.display.DefaultParameterKeys;
import viewer.display.ObjectParameterSpec;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import com.quatetix.mscope.media.comm.client.service.attributes.AttributesConstants;

import java.util.Collections;
import java.util.Set;

/**
 * The attributes of a media: the mScope attributes kept by the attributes service (with the user's permissions
 * on them and the names of the editable ones) and the attributes embedded in the slide image.
 */
public enum AttributeParameter {
    SERVICE_ATTRIBUTES, EDITABLE_ATTRIBUTES, SERVICE_PERMISSIONS, IMAGE_ATTRIBUTES_MAP;

    /** The mScope attributes of the media, by name, as the attributes service lists them. */
    public static final ObjectParameterSpec.Entry<String, String, AttributeParameter> ATTRIBUTES =
        new AreaParameterSpec.Entry<String, String, AttributeParameter>(SERVICE_ATTRIBUTES);

    /** The names of the mScope attributes that the service flags as editable. */
    public static final ParameterKeys.Entry<Set<String>, AttributeParameter> FLAGGED_ATTRIBUTES =
        new DefaultParameterKeys.Entry<Set<String>, AttributeParameter>(EDITABLE_ATTRIBUTES,
            Collections.<String>emptySortedSet());

    /** What the user may do with the mScope attributes of the media. */
    public static final ParameterKeys.Entry<Iterable<AttributesConstants.Permission>, AttributeParameter> PERMISSIONS =
        new DefaultParameterKeys.Entry<Iterable<AttributesConstants.Permission>, AttributeParameter>(
            SERVICE_PERMISSIONS, Collections.<AttributesConstants.Permission>emptyList());

    /** The attributes embedded in the slide image, by name. */
    public static final ObjectParameterSpec.Entry<String, String, AttributeParameter> SLIDE_ATTRIBUTES =
        new AreaParameterSpec.Entry<String, String, AttributeParameter>(IMAGE_ATTRIBUTES_MAP);

    /** All parameters. */
    public static final ParameterSet<AttributeParameter> PARAMETERS =
        new ParameterSetImpl<AttributeParameter>(ATTRIBUTES, FLAGGED_ATTRIBUTES, PERMISSIONS, SLIDE_ATTRIBUTES);
}
