package com.quatetix.mscope.imaging.slides.physical;

import java.awt.Color;

/**
 * A physical slide, as the owner of its images ({@link SlideImage#getImage()}); described by {@link SlideInfo}.
 */
public interface Slide {

    /** The background colour, or {@code null} if the slide has none. */
    Color getBackgroundColour();
}
