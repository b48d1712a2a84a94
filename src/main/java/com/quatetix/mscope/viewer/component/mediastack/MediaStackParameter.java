package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

/**
 * The parameters of the media stack in a display: the media of the stack that the display shows (its head).
 */
public enum MediaStackParameter {
    HEAD;

    /** The media of the stack shown; {@link MediaIdentifier#EMPTY} until one is chosen. */
    public static final ParameterKeys.Entry<MediaIdentifier, MediaStackParameter> HEAD_PARAMETER =
        new DefaultParameterKeys.Entry<MediaIdentifier, MediaStackParameter>(HEAD, MediaIdentifier.EMPTY);

    /** All parameters. */
    public static final ParameterSet<MediaStackParameter> PARAMETERS =
        new ParameterSetImpl<MediaStackParameter>(HEAD_PARAMETER);
}
