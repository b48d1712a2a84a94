package com.quatetix.mscope.imaging.decoding.kakadu;

// SHELL
public class RenderedTile {
}
