package com.quatetix.mscope.imaging.decoding.kakadu;

// SHELL
public abstract class CodestreamDecoder {
}
