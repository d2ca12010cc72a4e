package com.jalnotor.street3d.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期：格式化、加天数和月数、当前时间戳。
 */
public class DateUtil {

    /**
     * Formats as AppUtils.DATE_PATTERN, e.g. "2025-03-01".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(AppUtils.DATE_PATTERN).format(date);
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * A day past the end of the target month is clamped, so Jan 31 plus one month is Feb 28 or 29.
     */
    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
