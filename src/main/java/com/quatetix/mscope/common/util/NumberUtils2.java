package com.quatetix.mscope.common.util;


public final class NumberUtils2 {

	/**
	 * Converts a numeric string to an {@link Integer}, or returns the given
	 * default value if the string cannot be converted.
	 */
	public static Integer parseIntOrDefault(final String s, final Integer d) {
		// Null and "" return the default. The text is not trimmed, so " 5" also returns the
		// default.
		if (TextUtils.isEmpty(s)) {
			return d;
		}
		try {
			return Integer.valueOf(s);
		} catch (final NumberFormatException nfe) {
			return d;
		}
	}

	/**
	 * Example: 12345 with 3 digits gives 10^2 / 10^4 = 0.01, then round(123.45) = 123, and 123 /
	 * 0.01 = 12300.
	 */
	public static double roundToSignificantDigits(final double in,
												  final int significantDigits) {
		final double toNumberOfDigits = Math.pow(10, significantDigits - 1);
		final double toDigitsAfterComma = Math.pow(10, Math.floor(Math.log10(Math.abs(in))));
		final double rawRatio = toNumberOfDigits / toDigitsAfterComma;
		return Math.round(in * rawRatio) / rawRatio;
	}

}
