package cn.zalterix.kachang.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a server time was, for list rows: "刚刚" under a minute (and for times in the
     * future), then "N分钟前", "N小时前", "N天前" up to 30 days, then the date "yyyy-MM-dd".
     * A null time gives ""; a time that does not match the pattern is returned as it is.
     */
    public static String GetTimeDifference(String time, String pattern) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
