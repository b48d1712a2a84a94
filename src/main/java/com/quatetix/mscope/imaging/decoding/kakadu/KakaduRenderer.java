package com.quatetix.mscope.imaging.decoding.kakadu;

// SHELL
public interface KakaduRenderer {
}
