package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** The scan settings of a Leica SCN image. */
public interface ScanSettings {

    /** Illumination of the scan. */
    enum IlluminationSource {
        BRIGHTFIELD, FLUORESCENCE
    }

    /** The objective magnification, e.g. "20". */
    String getObjective();

    IlluminationSource getIlluminationSource();

    Iterable<Channel> getChannels();
}
