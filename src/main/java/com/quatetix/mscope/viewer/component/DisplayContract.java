package com.quatetix.mscope.viewer.component;

/**
 * The per-viewport part of a component: it creates the part of each image display of the viewport and passes
 * the component's parameter models on to them.
 */
public interface DisplayContract<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>>
        extends ComponentCore<EDP, ASDP, MASDP, DSDP, MDSDP>, ComponentHandler {
}
