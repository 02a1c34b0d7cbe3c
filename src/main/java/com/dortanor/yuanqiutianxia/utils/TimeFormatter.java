/*
 * Formats a millisecond duration as two-digit minutes and seconds.
 */
package com.dortanor.yuanqiutianxia.utils;

import java.util.Locale;

public class TimeFormatter {

    /**
     * 毫秒 -> mm:ss
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Minutes are not capped at 59: 3,725,000 ms gives 3725 s, printed as "62:05". Leftover
        // milliseconds are truncated.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
