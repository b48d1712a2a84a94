package com.quatetix.mscope.common.media.math;

/**
 * Units of length for measurements.
 */
public enum DistanceUnit implements MeasurementUnit {
    MICROMETER(1d, "\u00b5m"),
    MILLIMETER(1000d, "mm");

    private final double factor;
    private final String symbol;

    DistanceUnit(double factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    @Override
    public double getFactor() {
        return factor;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
