package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.IOException;

/**
 * A part of a VSI image (a stack or a group of stacks) whose files are opened on {@link #enable()} and released on
 * {@link #disable()}.
 */
public interface VsiLayer {

    void enable() throws MScopeException, IOException;

    boolean isEnabled();

    void disable();

    /** The number of bytes of image data this part holds. */
    long getDataLength() throws MScopeException;
}
