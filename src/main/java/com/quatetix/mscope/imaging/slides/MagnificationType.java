package com.quatetix.mscope.imaging.slides;

// SHELL
public enum MagnificationType {
    OPTICAL, DIGITAL
}
