package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

/**
 * A high-resolution region of a VSI image, made of one or more stacks; the first stack holds its geometry.
 */
public interface VsiDetailLayer extends VsiLayer {

    VsiStack getFirstChild();
}
