package com.quatetix.mscope.common.util;

import java.util.concurrent.TimeUnit;

/**
 * Date and time helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * @param lastRun the time of the last run, in milliseconds since the epoch (0 for never)
     * @param hours   the interval between runs, in hours
     * @return whether the interval has passed since the last run
     */
    public static boolean isDue(long lastRun, int hours) {
        return System.currentTimeMillis() - lastRun >= TimeUnit.HOURS.toMillis(hours);
    }
}
