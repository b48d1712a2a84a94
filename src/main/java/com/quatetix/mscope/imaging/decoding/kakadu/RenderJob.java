package com.quatetix.mscope.imaging.decoding.kakadu;

// SHELL
public class RenderJob {
    public interface RenderCallback {}
}
