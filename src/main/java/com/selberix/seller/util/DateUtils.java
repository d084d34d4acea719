/*
 * Formats, parses and converts dates with one SimpleDateFormat per thread, which getFormat
 * re-patterns on each use. Converting a string of unknown layout runs detectDateFormat, which
 * tries every detectable DatePattern against the whole string. pickClosestTimestamp then chooses
 * among the matches, the chosen pattern parses the string and the target pattern formats it. A
 * failure at any step of a conversion yields null instead of an exception.
 */
package com.selberix.seller.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日期工具类
 * 
 */
public final class DateUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on its
     * first getFormat call.
     */
    private static final ThreadLocal formatCache = new ThreadLocal();
    private static final Object formatLock = new Object();
    
    /**
     * 格式化时间长度,以小时、分钟、秒作为单位,不足一小时时以分钟、秒作单位
     * 
     * @param secondsVal
     *            时间长度(秒为单位)
     */
    public final static String formatDuration(int secondsVal) {
        // Zero or negative gives "00:00". Example: 125 s gives 2 min 5 s, "02分05秒". 3725 s gives
        // 62 min, which splits into 1 h 2 min, and 3725 - 3600 - 120 = 5 s, so "01时02分05秒".
        if (secondsVal <= 0) {
            return "00:00";
        }
        int sec = secondsVal;
        int min = secondsVal / 60;
        sec %= 60;
        if (min < 60) {
            return padTwoDigits(min) + "分" + padTwoDigits(sec) + "秒";
        }

        int hour = min / 60;
        min = min % 60;
        sec = secondsVal - hour * 3600 - min * 60;
        
        return padTwoDigits(hour) + "时" + padTwoDigits(min) + "分" + padTwoDigits(sec) + "秒";
    }
    
    /**
     * 日期格式化，识别原格式后统一转换为YYYY_MM_DD格式
     */
    public static String normalizeDate(String date) {
        return reformatDate(date, DatePattern.YYYY_MM_DD);
    }

    private static String reformatDate(String date, DatePattern p) {
        // A string that no detectable pattern matches gives a null pattern, which
        // convertDateFormat returns as null.
        DatePattern old = detectDateFormat(date);
        return convertDateFormat(date, old, p);
    }
    
    public static String convertDateFormat(String dateStr, DatePattern old, DatePattern neww) {

        String sNew = null;

        if (old == null || neww == null) {
            return sNew;
        }

        String sOld = old.pattern;
        sNew = neww.pattern;

        // A string that fails to parse under old gives a null date, and formatting a null date
        // yields null.
        return formatDateWithPattern(parseDateWithPattern(dateStr, sOld), sNew);
    }

    public static String formatDate(Date date) {

        return formatDateAs(date, DatePattern.YYYY_MM_DD);
    }

    public static String formatDateAs(final Date date, DatePattern p) {

        String s = null;
        if (p != null) {
            s = formatDateWithPattern(date, p.pattern);
        }
        return s;
    }

    private static String formatDateWithPattern(Date date, String pattern) {

        String s = null;

        if (date == null) {

            return s;
        }

        try {
            SimpleDateFormat df = getFormat(pattern);
            s = df.format(date);
        } catch (Exception e) {
        }

        return s;
    }

    public static Date now() {
        Calendar cal = Calendar.getInstance();

        return cal.getTime();
    }

    private static Date parseDateWithPattern(String sDate, String pattern) {

        Date date = null;
        // Non-lenient parsing rejects out-of-range fields such as month 13. Unlike
        // detectDateFormat, DateFormat.parse(String) still accepts trailing text after the match.
        if (sDate == null) {
            return date;
        }

        try {
            SimpleDateFormat df = getFormat(pattern);
            date = df.parse(sDate);
        } catch (Exception e) {

        }

        return date;
    }

    public static Date addDays(Date d, int days) {
        Date added = null;

        if (d == null) {
            return added;
        }

        // Calendar rolls over months and years, so Jan 31 plus 1 day is Feb 1; negative days go
        // back.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, days);

        added = cal.getTime();

        return added;

    }

    /**
     * Returns null for an empty list and the single entry for a list of one. Otherwise it compares
     * every pair by absolute difference, keeps the pair with the smallest gap and returns the
     * member with the larger absolute value. Example: [100, 105, 200] gives gaps 5, 100 and 95, so
     * the pair (100, 105) wins and 105 is returned. Pairs with equal gaps overwrite each other in
     * maps, so the last one stored is used. A result of 0 is returned as null.
     */
    private static Date pickClosestTimestamp(List timestamps) {
        long timestamp = 0;

        Map maps = new HashMap();
        int i, j;
        long l = 0, max = 0, min = 0;
        List temp = new ArrayList();

        if (timestamps.size() > 0) {

            if (timestamps.size() > 1) {
                for (i = 0; i < timestamps.size(); i++) {
                    for (j = i + 1; j < timestamps.size(); j++) {
                        l = Math.abs(((Long) timestamps.get(i)).longValue() - ((Long) timestamps.get(j)).longValue());
                        temp.add(l);
                        long[] maxMin = { (Long) timestamps.get(i), (Long) timestamps.get(j) };
                        maps.put(l, maxMin);
                    }
                }
                l = -1;
                if (!temp.isEmpty()) {
                    l = (Long) temp.get(0);
                    for (i = 1; i < temp.size(); i++) {
                        if (l > (Long) temp.get(i))
                            l = (Long) temp.get(i);
                    }
                }
                if (l != -1) {
                    long[] maxMin = (long[]) maps.get(l);
                    max = maxMin[0];
                    min = maxMin[1];
                    if (temp.size() > 0) {
                        l = min;
                        if (Math.abs(max) > Math.abs(min))
                            l = max;
                        timestamp = l;
                    } else {
                        timestamp = 0;
                    }
                } else {
                    timestamp = 0;
                }
            } else {
                timestamp = (Long) timestamps.get(0);
            }
        } else {
            timestamp = 0;
        }

        return timestamp != 0 ? new Date(timestamp) : null;
    }
    
    /**
     * 数字转字符串,若number在0-9之间,则前面补0.反之,直接返回number
     */
    private final static String padTwoDigits(int number) {
        // Negative numbers are not padded: -5 gives "-5".
        return (number >= 0 && number < 10) ? "0" + Integer.toString(number) : String.valueOf(number);
    }
    
    /**
     * 日期格式化，只返回时分秒
     */
    public static String normalizeTime(String date) {
        return reformatDate(date, DatePattern.HH_MM_SS);
    }

    private static SimpleDateFormat getFormat(String pattern) {
        // The cached instance is re-patterned on each call, so a caller must finish with it before
        // calling getFormat again on the same thread. The setLenient(false) set at creation
        // survives applyPattern.
        SimpleDateFormat sdf = (SimpleDateFormat) formatCache.get();

        if (sdf == null) {
            synchronized (formatLock) {
                if (sdf == null) {
                    sdf = new SimpleDateFormat(pattern);
                    sdf.setLenient(false);
                    formatCache.set(sdf);
                }
            }
        }

        sdf.applyPattern(pattern);

        return sdf;
    }
    
    /**
     * 识别日期字符串所使用的格式
     */
    private static DatePattern detectDateFormat(final String date) {
        Date d;
        int i = 0;
        Map map = new HashMap();
        List list = new ArrayList();
        DatePattern datePatterns[] = DatePattern.values();

        int j = datePatterns.length;

        // Each pattern not flagged skipDetection is tried. A match counts only when parsing
        // consumes the whole string, so a pattern that matches just a prefix is rejected. A null
        // date throws inside the try and matches nothing.
        for (i = 0; i < j; i++) {

            DatePattern p = datePatterns[i];

            if (p.skipDetection) {
                continue;
            }

            d = null;
            try {
                ParsePosition pos = new ParsePosition(0);
                d = getFormat(p.pattern).parse(date, pos);
                if (pos.getIndex() != date.length()) {
                    d = null;
                }
            } catch (Exception e) {
                d = null;
            }

            if (d != null) {
                list.add(d.getTime());
                // Patterns that give the same time share one key, so the later pattern replaces
                // the earlier one.
                map.put(d.getTime(), p);
            }
        }

        // 从所有匹配结果中选出最优值
        d = pickClosestTimestamp(list);
        DatePattern defaultDateFormat = (DatePattern) (d != null ? map.get(d.getTime()) : null);

        return defaultDateFormat;
    }

}
