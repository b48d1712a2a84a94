package com.quatetix.mscope.imaging.slides;

// SHELL
public enum SlideCapability {
    NATIVE_EXPORT_CAPABILITY, IMAGE_EXTRACTION_CAPABILITY
}
