package com.quatetix.mscope.imaging.slides;

// SHELL
public interface SlideSummary {
}
