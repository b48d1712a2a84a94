package com.quatetix.mscope.imaging.slides.physical.dto;

// SHELL
public class PhysicalLayerDto {
}
