package com.quatetix.mscope.common.util;

import java.util.Locale;

/**
 * Simple helper class for measuring elapsed time in milliseconds.
 */
public class StopWatch {

	/**
	 * Both values are 0 until set. Reading after start but before stop gives a negative value.
	 */
	private long startTime;
	private long stopTime;

	/**
	 * Starts time measurement. This method must be called before
	 * {@link #stop()}.
	 */
	public void start() {
		// Wall-clock time, so a system clock change during the measurement distorts the result.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Marks end of the measurement interval. It is the user's responsibility to
	 * call this method before {@link #getElapsedMillis()}
	 */
	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	/**
	 * Returns the elapsed milliseconds between the last pair of calls to
	 * {@link #start()} and {@link #stop()} .
	 */
	public long getElapsedMillis() {
		return stopTime - startTime;
	}

	/**
	 * Formats the interval measured in the last pair of calls to
	 * {@link #start()} and {@link #stop()} and returns it as a human-readable
	 * string in the form:
	 * "&lt;somethingWhoseExecutionWasMeasured&gt; took &lt;elapsedMillis&gt;
	 * ms to execute."
	 */
	public String formatElapsed(final String somethingWhoseExecutionWasMeasured) {
		// Locale.ROOT keeps the grouping fixed regardless of the default locale, for example
		// 1234567 becomes "1,234,567".
		final String millis = String.format(
				Locale.ROOT, "%,d", getElapsedMillis());
		return somethingWhoseExecutionWasMeasured
				+ " took " + millis + " ms to execute.";
	}

}
