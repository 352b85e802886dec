package com.zennerix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's util library: date formatting.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** "yyyy-MM-dd HH:mm:ss" to a date */
    public static Date strToDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    public static String dateToFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String dateTo14String(Date date) {
        return dateToFormat(date, "yyyyMMddHHmmss");
    }

    public static String dateTo8String(Date date) {
        return dateToFormat(date, "yyyyMMdd");
    }
}
