package com.quatetix.mscope.imaging.slides.physical;

/**
 * A physical slide, as the owner of its images ({@link SlideImage#getImage()}); described by {@link SlideInfo}.
 */
public interface Slide {
}
