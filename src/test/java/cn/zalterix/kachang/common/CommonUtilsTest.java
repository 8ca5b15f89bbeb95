/*
 * Checks two shared helpers under Robolectric: TimeUtils.GetTimeDifference and the
 * Utils_SharedPreferences singleton. The time tests build timestamps relative to the current clock
 * and expect either a relative phrase or a plain date. The preference test expects typed puts and
 * gets to round-trip and to match the wrapped SharedPreferences the helper exposes.
 */
package cn.zalterix.kachang.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zalterix.kachang.common.utils.TimeUtils;
import cn.zalterix.kachang.common.utils.Utils_SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.S";

    /**
     * Formats the moment millis before now with PATTERN, so a negative argument gives a time in
     * the future. The fixed locale keeps the text independent of the machine's default locale.
     */
    private static String ago(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void timeDifferenceSteps() {
        long minute = 60 * 1000L;
        assertEquals("刚刚", TimeUtils.GetTimeDifference(ago(30 * 1000L), PATTERN));
        // A stamp five minutes in the future must still read as 刚刚, not as a negative number of
        // minutes.
        assertEquals("刚刚", TimeUtils.GetTimeDifference(ago(-5 * minute), PATTERN));
        assertEquals("5分钟前", TimeUtils.GetTimeDifference(ago(5 * minute), PATTERN));
        // The extra minute puts the gap at 3 h 1 min, which keeps it off the exact three-hour
        // boundary, and the expected value is still 3小时前.
        assertEquals("3小时前", TimeUtils.GetTimeDifference(ago(3 * 60 * minute + minute), PATTERN));
        assertEquals("2天前", TimeUtils.GetTimeDifference(ago(2 * 24 * 60 * minute + minute), PATTERN));
        // A stamp older than the day steps is expected back as just its date, the first ten
        // characters of the input.
        assertEquals("2017-05-02", TimeUtils.GetTimeDifference("2017-05-02 10:11:12.0", PATTERN));
    }

    @Test
    public void timeDifferenceNeverThrowsOnBadInput() {
        // Null input is expected to give an empty string, and text that doesn't parse is expected
        // back unchanged, with no exception in either case.
        assertEquals("", TimeUtils.GetTimeDifference(null, PATTERN));
        assertEquals("昨天", TimeUtils.GetTimeDifference("昨天", PATTERN));
    }

    @Test
    public void preferencesRoundTrip() {
        Utils_SharedPreferences prefs = Utils_SharedPreferences.getInstance();
        prefs.putString("s", "值");
        prefs.putInt("i", 42);
        prefs.putFloat("f", 1.5f);
        prefs.putBoolean("b", true);
        assertEquals("值", prefs.getString("s", ""));
        assertEquals(42, prefs.getInt("i", -1));
        assertEquals(1.5f, prefs.getFloat("f", -1f), 0f);
        assertTrue(prefs.getBoolean("b", false));
        // the wrapped preferences (handed to the HTTP headers) see the same values
        assertEquals("值", prefs.getmSharedPreferences().getString("s", null));
        // missing keys give the defaults
        assertEquals(-1, prefs.getInt("missing", -1));
        assertFalse(prefs.getBoolean("missing", false));
    }
}
