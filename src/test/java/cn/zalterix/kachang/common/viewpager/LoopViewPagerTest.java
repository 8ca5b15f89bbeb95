/*
 * Checks that a LoopViewPager wraps positions past either end of a short adapter and reports the
 * wrapped position to its page-change listener. Each test builds a pager of numbered TextView
 * pages inside a fresh Robolectric activity, drives it with setCurrentItem, and compares
 * getCurrentItem and the positions the listener collected, in order.
 */
package cn.zalterix.kachang.common.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    /**
     * Filled by the listener that pager() installs, in call order; each test instance starts with
     * it empty.
     */
    private final List<Integer> selected = new ArrayList<>();

    private LoopViewPager pager(int pages) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            TextView view = new TextView(activity);
            view.setText("page " + i);
            views.add(view);
        }
        LoopViewPager pager = new LoopViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new ViewPagerAdapter(views));
        // Every page selection, smooth or not, is appended, so a test can assert the exact
        // sequence of outer positions.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        return pager;
    }

    /** Lets a smooth scroll run to its end (the scroller advances on computeScroll). */
    private static void settle(ViewPager pager) {
        // Twenty rounds of 100 ms give the scroll two seconds of looper time, and computeScroll
        // after each round moves the scroller on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
        }
    }

    @Test
    public void positionsWrapAroundBothEnds() {
        LoopViewPager pager = pager(3);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1, true);
        pager.setCurrentItem(2, true);
        // NiuRenFragment's auto-advance: one step on from the last page
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        // Position 3 on three pages wraps to 0; below, -1 wraps to 2 and 4 wraps to 1.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(-1, true);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4, false);
        assertEquals(1, pager.getCurrentItem());
        // Traced: 1 and 2 as set, 3 wrapped to 0, -1 to 2, 4 to 1; the jump without animation is
        // reported too.
        assertEquals("[1, 2, 0, 2, 1]", selected.toString());
    }

    @Test
    public void scrollOntoTheCopyEndsOnTheRealFirstPage() {
        LoopViewPager pager = pager(2);
        // Runs pending layout work so the child count reflects the views actually added.
        shadowOf(Looper.getMainLooper()).idle();
        // with two pages the copies sit next to the real pages; each view is still added once
        assertEquals(2, pager.getChildCount());
        pager.setCurrentItem(1, true);
        settle(pager);
        // From page 1, one step on is 2, which wraps to 0 by scrolling onto the copy after the
        // last page; settle lets that scroll end before the check.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        // inner position 1 is the real first page (0 and 3 are the copies)
        assertEquals(1, (int) ReflectionHelpers.getField(pager, "mCurItem"));
        assertEquals("[1, 0]", selected.toString());
    }
}
