/*
 * Turns text into typed values and values back into text, on top of the formatting contract it
 * inherits. Three shared instances cover strings, integers and doubles. The numeric ones take the
 * first signed number found anywhere in the text and fall back to zero when there is none or it
 * cannot be read. BaseConverter's isEquivalent builds on each subclass's parse: two strings count
 * as the same when their text matches or when they parse to equal values.
 */
package com.quatetix.mscope.commonviewer.common.view.widgets;

import viewer.display.ValueFormatter;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ObjectUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses values from text and formats values to text.
 *
 * @param <TI> the type of the formatted values
 * @param <TO> the type parsed from text
 */
public interface Converter<TI, TO> extends ValueFormatter<TI> {

    /**
     * Group 1 holds an optional minus sign and group 2 the digits, with blanks allowed between
     * them, so "- 42" gives sign "-" and digits "42".
     */
    Pattern INTEGER_PATTERN = Pattern.compile("(-?)\\s*(\\d+)");

    /**
     * Same shape as the integer pattern plus an optional fraction, which needs digits on both
     * sides of the dot, so "3." matches only "3".
     */
    Pattern DECIMAL_PATTERN = Pattern.compile("(-?)\\s*(\\d+(?:\\.\\d+)?)");

    TO parse(String text) throws IllegalArgumentException;

    Converter<String, String> STRING_CONVERTER = new BaseConverter<String, String>() {

        public String parseString(String msg) throws IllegalArgumentException {
            // Null becomes the empty string, so parse and format never return null for this
            // converter.
            return msg != null ? msg : "";
        }

        public String formatString(String msg) {
            return msg != null ? msg : "";
        }

        @Override
        public String parse(String msg) throws IllegalArgumentException {
            return this.parseString(msg);
        }

        @Override
        public String format(String msg) {
            return this.formatString(msg);
        }
    };

    Converter<Integer, Integer> INTEGER_CONVERTER = new IntegerConverter<Integer>() {

        @Override
        public String format(Integer value) {
            // Null formats as "0", the same value parseInteger returns for null input.
            return value != null ? String.valueOf(value) : "0";
        }
    };

    Converter<Double, Double> DOUBLE_CONVERTER = new DoubleConverter<Double>() {

        @Override
        public String format(Double value) {
            return value != null ? String.valueOf(value) : "0.0";
        }
    };

    boolean isEquivalent(String val1, String val2);

    abstract class BaseConverter<TI, TO> implements Converter<TI, TO> {

        @Override
        public boolean isEquivalent(String val1, String val2) {
            // Raw text is compared first, then parsed values. For the integer converter, "007" and
            // "7" are equivalent because both parse to 7.
            return TextUtils.areEqual(val1, val2) || ObjectUtils.equalsSafe(this.parse(val1), this.parse(val2));
        }
    }

    abstract class IntegerConverter<T> extends BaseConverter<T, Integer> {

        public Integer parseInteger(String msg) throws IllegalArgumentException {
            if (msg == null) {
                return 0;
            }
            Matcher matcher = INTEGER_PATTERN.matcher(msg);
            // find() takes the first match anywhere in the text, so "abc12def" parses to 12 and
            // "1.5" parses to 1.
            if (matcher.find()) {
                try {
                    // Digits beyond the int range, such as "99999999999", throw
                    // NumberFormatException, which the catch below turns into 0.
                    Integer value = Integer.valueOf(matcher.group(2));
                    // An empty sign group means a positive value.
                    return TextUtils.isEmpty(matcher.group(1)) ? value : -value;
                }
                catch (NumberFormatException numberFormatException) {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public Integer parse(String msg) throws IllegalArgumentException {
            return this.parseInteger(msg);
        }
    }

    abstract class DoubleConverter<T> extends BaseConverter<T, Double> {

        public Double parseDouble(String msg) throws IllegalArgumentException {
            if (msg == null) {
                return 0.0d;
            }
            Matcher matcher = DECIMAL_PATTERN.matcher(msg);
            // As with integers, only the first number in the text counts, so "x -2.5 y" gives
            // -2.5.
            if (matcher.find()) {
                try {
                    Double value = Double.valueOf(matcher.group(2));
                    // An empty sign group means a positive value.
                    return TextUtils.isEmpty(matcher.group(1)) ? value : -value;
                }
                catch (NumberFormatException numberFormatException) {
                    return 0.0d;
                }
            }
            return 0.0d;
        }

        @Override
        public Double parse(String msg) throws IllegalArgumentException {
            return this.parseDouble(msg);
        }
    }
}
