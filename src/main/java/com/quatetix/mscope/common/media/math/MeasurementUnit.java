package com.quatetix.mscope.common.media.math;

/**
 * A unit that measurements (kept in micrometres) are shown in; its toString is the unit symbol.
 */
public interface MeasurementUnit {

    /**
     * How many micrometres (or square micrometres) one of this unit holds.
     */
    double getFactor();
}
