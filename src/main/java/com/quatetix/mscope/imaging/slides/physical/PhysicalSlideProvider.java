package com.quatetix.mscope.imaging.slides.physical;

// SHELL
public interface PhysicalSlideProvider {
}
