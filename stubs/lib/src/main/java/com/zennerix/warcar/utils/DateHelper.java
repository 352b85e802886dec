package com.zennerix.warcar.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Stand-in for the maker's warcar utils: today's date and what is left of it.
 */
public final class DateHelper {

    private DateHelper() {
    }

    public static String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getDate() {
        return format("yyyyMMdd");
    }

    public static Long getRemainSecondsOfToday() {
        LocalDateTime now = LocalDateTime.now();
        return now.until(now.toLocalDate().plusDays(1).atTime(LocalTime.MIDNIGHT), ChronoUnit.SECONDS);
    }
}
