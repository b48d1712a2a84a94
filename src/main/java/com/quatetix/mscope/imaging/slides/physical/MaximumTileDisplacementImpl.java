package com.quatetix.mscope.imaging.slides.physical;

// SHELL
public class MaximumTileDisplacementImpl {
}
