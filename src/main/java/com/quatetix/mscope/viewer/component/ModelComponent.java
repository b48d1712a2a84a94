package com.quatetix.mscope.viewer.component;

/**
 * The viewer-wide part of a component that owns its parameter models; the per-viewport and per-display parts
 * ({@link ImageDisplayComponent}, {@link ManagedComponent}) check their models out of it.
 */
public interface ModelComponent<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>> extends ComponentCore<EDP, ASDP, MASDP, DSDP, MDSDP> {
}
