/*
 * Converts server times, given as Unix seconds in text, to formatted dates, and words the time
 * left before an expiry.
 */
package com.selroza.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the SDK server are Unix seconds, as text.
 */
public class TimeUtil {

    public static String stampToDate(String seconds, String pattern) {
        // The seconds are scaled to milliseconds for Date; text that is not a number throws
        // NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static String getCurrentTimestamp(Date date) {
        return String.valueOf(date.getTime() / 1000);
    }

    /**
     * The time left from now until end, as text ("3天后到期"); "已过期" once end is reached; null when
     * either time is not a number.
     */
    public static String timeDiffText(String now, String end) {
        long left;
        try {
            left = Long.parseLong(end) - Long.parseLong(now);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        if (left <= 0) {
            return "已过期";
        }
        // Whole units are floored: 90000 seconds left gives 1天后到期, and 7200 gives 2小时后到期.
        if (left >= 86400) {
            return left / 86400 + "天后到期";
        }
        if (left >= 3600) {
            return left / 3600 + "小时后到期";
        }
        // Under a minute still shows at least one: 30 seconds left gives 1分钟后到期.
        return Math.max(1, left / 60) + "分钟后到期";
    }
}
