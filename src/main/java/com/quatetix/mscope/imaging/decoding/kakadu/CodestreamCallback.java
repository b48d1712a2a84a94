package com.quatetix.mscope.imaging.decoding.kakadu;

// SHELL
public interface CodestreamCallback<T> {
}
