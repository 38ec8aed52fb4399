// Stands in for the AndFrame framework (com.andframe): date formats and friendly times.
package com.andframe.util.java;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AfDateFormat {

    public static final DateFormat DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final DateFormat STANDARD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /** Formats a Date, a Calendar or epoch millis; "" for null. */
    public static String format(String pattern, Object date) {
        if (date instanceof Calendar) date = ((Calendar) date).getTime();
        if (date instanceof Number) date = new Date(((Number) date).longValue());
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Seconds as mm:ss, or H:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        return formatDuration(seconds, seconds >= 3600 ? 3 : 2);
    }

    /** Seconds with at least the given number of parts (2 mm:ss, 3 HH:mm:ss, 4 d天HH:mm:ss). */
    public static String formatDuration(long seconds, int parts) {
        seconds = Math.max(0, seconds);
        long d = seconds / 86400, h = seconds / 3600 % 24, m = seconds / 60 % 60, s = seconds % 60;
        if (parts >= 4 && d > 0) return String.format(Locale.US, "%d天%02d:%02d:%02d", d, h, m, s);
        if (parts >= 3 || h > 0 || d > 0) return String.format(Locale.US, "%02d:%02d:%02d", h + d * 24, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Time left until target as x天x时x分x秒, leading zero parts left out. */
    public static String formatCountdownToSecond(Date target) {
        long left = target == null ? 0 : Math.max(0, (target.getTime() - System.currentTimeMillis()) / 1000);
        long d = left / 86400, h = left / 3600 % 24, m = left / 60 % 60, s = left % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("天");
        if (d > 0 || h > 0) sb.append(h).append("时");
        if (d > 0 || h > 0 || m > 0) sb.append(m).append("分");
        return sb.append(s).append("秒").toString();
    }

    /** A friendly time: 刚刚, x分钟前, 今天 HH:mm, 昨天 HH:mm, MM-dd HH:mm or yyyy-MM-dd. */
    public static String formatTime(Date date) {
        if (date == null) return "";
        long diff = System.currentTimeMillis() - date.getTime();
        Date today = roundDate(new Date());
        if (diff >= 0 && diff < 60_000L) return "刚刚";
        if (diff >= 0 && diff < 3600_000L) return diff / 60_000L + "分钟前";
        if (!date.before(today)) return format("今天 HH:mm", date);
        if (!date.before(new Date(today.getTime() - 86400_000L))) return format("昨天 HH:mm", date);
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) return format("MM-dd HH:mm", date);
        return format("yyyy-MM-dd", date);
    }

    /** The start of the date's day. */
    public static Date roundDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
