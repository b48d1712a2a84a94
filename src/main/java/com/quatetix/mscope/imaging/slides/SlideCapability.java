package com.quatetix.mscope.imaging.slides;

/**
 * What can be done with a slide besides viewing it, as given by the media metadata property
 * {@code slideCapabilities}.
 */
public enum SlideCapability {
    /** The original file can be exported in its native format; only some formats can. */
    NATIVE_EXPORT_CAPABILITY(false),
    /** Images (regions, snapshots) can be extracted; every slide can. */
    IMAGE_EXTRACTION_CAPABILITY(true);

    private final boolean defaultCapability;

    SlideCapability(boolean defaultCapability) {
        this.defaultCapability = defaultCapability;
    }

    /** Whether every slide has this capability. */
    public boolean isDefault() {
        return defaultCapability;
    }
}
