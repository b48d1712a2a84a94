package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationConstants.AllowedAction;

import java.util.Collections;
import java.util.Set;

/**
 * The state of the annotations of a media: what the annotation service lets the user do with them.
 */
public enum AnnotationStateParameter {
    ALLOWED, EDITABLE;

    /** The actions that the annotation service allows on the annotations of the media. */
    public static final ParameterKeys.Entry<Set<AllowedAction>, AnnotationStateParameter> ALLOWED_ACTIONS =
        new DefaultParameterKeys.Entry<Set<AllowedAction>, AnnotationStateParameter>(ALLOWED,
            Collections.<AllowedAction>emptySet());

    /** Whether the user may create, change and delete annotations of the media. */
    public static final ParameterKeys.Entry<Boolean, AnnotationStateParameter> EDIT_ALLOWED =
        new DefaultParameterKeys.Entry<Boolean, AnnotationStateParameter>(EDITABLE, Boolean.FALSE);

    /** All parameters. */
    public static final ParameterSet<AnnotationStateParameter> DEFAULT =
        new ParameterSetImpl<AnnotationStateParameter>(ALLOWED_ACTIONS, EDIT_ALLOWED);
}
