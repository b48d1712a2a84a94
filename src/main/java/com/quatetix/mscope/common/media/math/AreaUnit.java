package com.quatetix.mscope.common.media.math;

/**
 * Units of area for measurements.
 */
public enum AreaUnit implements MeasurementUnit {
    MICROMETER(1d, "\u00b5m\u00b2"),
    MILLIMETER(1000000d, "mm\u00b2");

    private final double factor;
    private final String symbol;

    AreaUnit(double factor, String symbol) {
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
