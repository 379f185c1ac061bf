/*
 * Formats millisecond durations as zero-padded clock text.
 */
package com.solsaza.radio.bachata.ui.helpers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class Utils {

    private Utils() {
    }

    /**
     * Formats a duration as hours, minutes and seconds, e.g. 5400000 gives "01:30:00".
     */
    public static String getDurationBreakdown(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Minutes and seconds wrap at 60 but hours do not, so 90000000 ms (25 h) gives "25:00:00".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
