package com.quatetix.mscope.imaging.slides;

// SHELL
public enum MediaType {
    SLIDE, DOCUMENT, OTHER
}
