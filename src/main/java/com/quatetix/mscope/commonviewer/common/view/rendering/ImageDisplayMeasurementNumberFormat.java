/*
 * Formats and parses measurement values for the image display. Units are chosen from the slide
 * that the provider describes at the time of each call. When the slide's first zoom level is the
 * default one, values are rounded and shown in the configured distance or area unit. Otherwise
 * they are rounded to whole numbers and marked as pixels. The static factories map a
 * number-formatting mode to a plain or scientific pattern with a micrometre or millimetre unit.
 */
package com.quatetix.mscope.commonviewer.common.view.rendering;

import viewer.display.ValueSource2;
import viewer.display.ZoomLevel;

import com.quatetix.mscope.common.media.NumberFormatting;
import com.quatetix.mscope.common.media.math.AreaUnit;
import com.quatetix.mscope.common.media.math.DistanceUnit;
import com.quatetix.mscope.common.media.math.MeasurementUnit;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ImageDisplayMeasurementNumberFormat extends NumberFormat {
    private final NumberFormat delegate;
    private final MeasurementUnit unit;
    /**
     * Queried on every format and parse call, so each result follows whichever slide is displayed
     * at that moment. The provider is not part of equals or hashCode.
     */
    private final ValueSource2<DisplayedSlideDescription> slideDescriptionProvider;

    public ImageDisplayMeasurementNumberFormat(NumberFormat delegate,
                                               MeasurementUnit unit,
                                               ValueSource2<DisplayedSlideDescription> slideDescriptionProvider) {
        this.delegate = delegate;
        this.unit = unit;
        this.slideDescriptionProvider = slideDescriptionProvider;
    }


    public static NumberFormat createPlainFormat() {
        // A grouped plain pattern with up to nine fraction digits; for example, 12345.5 prints as
        // 12,345.5 in an English locale.
        return new DecimalFormat("#,##0.#########");
    }

    public static NumberFormat createScientificFormat() {
        // A scientific pattern with one integer digit and up to nine fraction digits; for example,
        // 1500 prints as 1.5E3.
        return new DecimalFormat("0.#########E0");
    }

    @Override
    public StringBuffer format(double d, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        final ZoomLevel magnification = slideDescriptionProvider.get().getFormat().getFirstLevel();
        if (magnification.isDefault()) {
            // round to the precision given by the scale's order of magnitude
            final double precision = Math.pow(10, Math.ceil(Math.log10(magnification.getMagnification())));
            // The precision is ten raised to the rounded-up base-10 logarithm of the
            // magnification. With magnification 20, log10 is about 1.3 and its ceiling is 2, so
            // the value is rounded to a multiple of 100 (1234 becomes 1200) before it is divided
            // by the unit factor.
            d = Math.round(d / precision) * precision;
            return delegate.format(d / unit.getFactor(),
                                   stringBuffer,
                                   fieldPosition)
                    .append(" ").append(unit);
        } else {
            // On a non-default level the raw value is rounded to the nearest whole number and
            // followed by px, with no unit factor applied.
            return delegate.format(Math.round(d),
                                   stringBuffer,
                                   fieldPosition)
                    .append(" px");
        }
    }

    @Override
    public StringBuffer format(long l, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        return format((double) l, stringBuffer, fieldPosition);
    }

    @Override
    public Number parse(String s, ParsePosition parsePosition) {
        final ZoomLevel magnification = slideDescriptionProvider.get().getFormat().getFirstLevel();
        // A failed parse returns null, and null is passed through unchanged.
        Number d = delegate.parse(s, parsePosition);
        if (d != null && magnification.isDefault()) {
            // The parsed number is multiplied by the unit factor, the inverse of the division in
            // format, so parsing returns a value on the same scale that format receives.
            return d.doubleValue() * unit.getFactor();
        } else {
            return d;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass() || !super.equals(o)) return false;

        ImageDisplayMeasurementNumberFormat that = (ImageDisplayMeasurementNumberFormat) o;

        if (delegate != null ? !delegate.equals(that.delegate) : that.delegate != null) {
            return false;
        }
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        return result;
    }

    public static NumberFormat forDistance(NumberFormatting mode,
                                           ValueSource2<DisplayedSlideDescription> slideDescriptionProvider) {
        switch (mode) {
            case MICROMETERS_SCIENTIFIC:
            case BEST_FIT_SCIENTIFIC:
                // Micrometre-scientific and best-fit-scientific modes both use scientific notation
                // in micrometres. Any mode not listed falls through to plain micrometres.
                return new ImageDisplayMeasurementNumberFormat(createScientificFormat(), DistanceUnit.MICROMETER, slideDescriptionProvider);
            case MILLIMETERS:
                return new ImageDisplayMeasurementNumberFormat(createPlainFormat(), DistanceUnit.MILLIMETER, slideDescriptionProvider);
            case MILLIMETERS_SCIENTIFIC:
                return new ImageDisplayMeasurementNumberFormat(createScientificFormat(), DistanceUnit.MILLIMETER, slideDescriptionProvider);
            default:
                return new ImageDisplayMeasurementNumberFormat(createPlainFormat(), DistanceUnit.MICROMETER, slideDescriptionProvider);
        }
    }

    public static NumberFormat forArea(NumberFormatting mode,
                                       ValueSource2<DisplayedSlideDescription> slideDescriptionProvider) {
        switch (mode) {
            case MICROMETERS_SCIENTIFIC:
            case BEST_FIT_SCIENTIFIC:
                return new ImageDisplayMeasurementNumberFormat(createScientificFormat(), AreaUnit.MICROMETER, slideDescriptionProvider);
            case MILLIMETERS:
                return new ImageDisplayMeasurementNumberFormat(createPlainFormat(), AreaUnit.MILLIMETER, slideDescriptionProvider);
            case MILLIMETERS_SCIENTIFIC:
                return new ImageDisplayMeasurementNumberFormat(createScientificFormat(), AreaUnit.MILLIMETER, slideDescriptionProvider);
            default:
                return new ImageDisplayMeasurementNumberFormat(createPlainFormat(), AreaUnit.MICROMETER, slideDescriptionProvider);
        }
    }
}
