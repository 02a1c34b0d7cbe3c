/*
 * Turns server values into what lists show: a cover-type code into an item type, date text into
 * epoch milliseconds, and milliseconds into relative or dated labels.
 */
package com.dortanor.yuanqiutianxia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * 资讯封面类型 -> 列表条目类型：1 单图，2 三图，其它 无图
     */
    public static int parseCoverType(String covertype) {
        if ("1".equals(covertype)) {
            return 1;
        }
        if ("2".equals(covertype)) {
            return 2;
        }
        return 0;
    }

    /**
     * 时间文本 -> 毫秒，解析失败为0
     */
    public static long parseTime(String pattern, String time) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 刚刚 / N分钟前 / N小时前，一天以上按pattern显示日期
     */
    public static String getTimeAgo(String pattern, long millis) {
        // A time in the future gives a negative diff and so the just-now label; 150000 ms ago
        // gives 2 minutes by integer division.
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 距毫秒时间createtime已过的整天数
     */
    public static String daysSince(String createtime) {
        // Truncates toward zero, e.g. 3.5 days gives "3"; text that is not a number throws
        // NumberFormatException.
        return String.valueOf((System.currentTimeMillis() - Long.parseLong(createtime)) / DAY);
    }
}
