/*
 * Each getter parses the whole time string again into a fresh Calendar in the default time zone
 * and reads one field from it.
 */
package com.prilafen.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads the parts of the API's time, "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtil {
    private static final String API_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static Calendar getCalendarFromApi(String apiTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A string that does not match the pattern becomes an IllegalArgumentException whose
            // message is that string.
            calendar.setTime(new SimpleDateFormat(API_TIME_FORMAT, Locale.US).parse(apiTime));
        } catch (ParseException e) {
            throw new IllegalArgumentException(apiTime, e);
        }
        return calendar;
    }

    public static int getYearFromApi(String apiTime) {
        return getCalendarFromApi(apiTime).get(Calendar.YEAR);
    }

    // 1 to 12.
    public static int getMonthFromApi(String apiTime) {
        // Calendar counts months from 0, hence the + 1.
        return getCalendarFromApi(apiTime).get(Calendar.MONTH) + 1;
    }

    public static int getDayFromApi(String apiTime) {
        return getCalendarFromApi(apiTime).get(Calendar.DAY_OF_MONTH);
    }

    // 星期一 to 星期日.
    public static String getWeekFromApi(String apiTime) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus 1 indexes WEEKS from 星期日;
        // 2026-08-03 gives 2, so 星期一.
        return WEEKS[getCalendarFromApi(apiTime).get(Calendar.DAY_OF_WEEK) - 1];
    }
}
