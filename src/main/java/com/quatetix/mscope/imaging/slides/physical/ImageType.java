package com.quatetix.mscope.imaging.slides.physical;

// SHELL
public enum ImageType {
    HR_BRIGHT_FIELD, HR_FLUORESCENCE, OVERVIEW
}
