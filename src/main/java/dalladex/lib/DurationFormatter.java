/*
 * Turns a millisecond count into short text by taking off days, hours, minutes and seconds in turn
 * with division and remainder.
 */
package dalladex.lib;

import org.jetbrains.annotations.NotNull;

/**
 * Duration formatter
 */
public final class DurationFormatter {
    @NotNull
    public static final String formatDuration(long timeInMillis) {
        long MILLI_SECONDS_IN_DAY      = 1000 * 60 * 60 * 24;
        long MILLI_SECONDS_IN_HOUR     = 1000 * 60 * 60;
        long MILLI_SECONDS_IN_MINUTE   = 1000 * 60;
        long MILLI_SECONDS_IN_SECOND   = 1000;
        if (timeInMillis == 0L) {
            return "0ms";
        }
        long days = timeInMillis / MILLI_SECONDS_IN_DAY;
        timeInMillis %= MILLI_SECONDS_IN_DAY;
        long hrs = timeInMillis / MILLI_SECONDS_IN_HOUR;
        timeInMillis %= MILLI_SECONDS_IN_HOUR;
        long mins = timeInMillis / MILLI_SECONDS_IN_MINUTE;
        timeInMillis %= MILLI_SECONDS_IN_MINUTE;
        long secs = timeInMillis / MILLI_SECONDS_IN_SECOND;
        timeInMillis %= MILLI_SECONDS_IN_SECOND;
        long millis = timeInMillis;

        String message = new StringBuilder((days > 0L ? days + "d " : "") + (hrs > 0L ? hrs + "h " : "") + (mins > 0L ? mins + "m " : "") + (secs > 0L ? secs + "s " : "") + (millis > 0L ? millis + "ms" : "")).toString();

        return message;
    }
}
