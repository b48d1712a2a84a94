package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.Destroyable;

/**
 * Renders the tiles decoded from a JPEG 2000 image to a surface; it is destroyed together with the producer that
 * decodes for it.
 */
public interface KakaduRenderer
    extends RenderRequestHandler, Destroyable
{
}
