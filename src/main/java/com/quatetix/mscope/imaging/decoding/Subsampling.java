package com.quatetix.mscope.imaging.decoding;

// SHELL
public class Subsampling {
}
