package com.yx.basic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing, formatting and shifting of dates.
 */
public class DateUtil {

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String formatDateToStr(Date date, String pattern) {
        return date == null ? "" : format(pattern).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return formatDateToStr(date, pattern);
    }

    /** The text parsed with the pattern, or null when it does not match. */
    public static Date generateDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date generateDate2(String text, String pattern) {
        return generateDate(text, pattern);
    }

    /** The date re-written from one pattern into another; the text itself when it does not parse. */
    public static String changeDateFormat(String text, String fromPattern, String toPattern) {
        Date date = generateDate(text, fromPattern);
        return date == null ? text : formatDateToStr(date, toPattern);
    }

    /** A yyyyMMdd date as yyyy-MM-dd. */
    public static String formatDateStringYmd(String text) {
        return changeDateFormat(text, "yyyyMMdd", "yyyy-MM-dd");
    }

    /** The date the given number of days later. */
    public static Date plusDate(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The date the given number of days later, as yyyyMMddHHmmss. */
    public static String getPlusDay(int days, Date date) {
        return formatDateToStr(plusDate(days, date), "yyyyMMddHHmmss");
    }

    /** The weekday's short name in the app's language. */
    public static String getQuoteTimeWeekName(long millis) {
        return format("EEE").format(new Date(millis));
    }

    /**
     * A news item's time as shown in lists: "HH:mm" today, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd".
     */
    public static String getNewsPublishTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return formatDateToStr(then.getTime(), "yyyy-MM-dd");
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return formatDateToStr(then.getTime(), "MM-dd HH:mm");
        }
        return formatDateToStr(then.getTime(), "HH:mm");
    }

    /** A yyyyMMdd date in the md pattern when it falls in the server date's year, else in the ymd pattern. */
    public static String getDateByStr(String date, String serverDate, String ymdPattern, String mdPattern) {
        Date d = generateDate(date, "yyyyMMdd");
        if (d == null) {
            return date;
        }
        boolean sameYear = serverDate != null && serverDate.length() >= 4 && serverDate.startsWith(date.substring(0, 4));
        return formatDateToStr(d, sameYear ? mdPattern : ymdPattern);
    }
}
