package com.quatetix.mscope.imaging.slides;

// SHELL
public enum ZLevelType {
    DEFAULT, NANOMETRE
}
