/*
 * Starts ChangeCoverActivity with a two-photo list under "photo_list_bean" and the current cover's
 * path and mark under "now_select" and "now_mark". Each test idles the main looper so the grid has
 * laid out its rows before they are inspected. Which row holds the current cover is read from the
 * visibility of its zhezhao view. Both outcomes, the picked photo's result and the back icon's
 * finish, are read from the shadow activity.
 */
package com.zalterix.sdk.xuanke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * X3 (choose a cover) on its layouts: the grid of the work's photos with the current cover marked,
 * a pick returning code 1 with "res" and "mark", and the included toolbar's back icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCoverActivityTest {

    private static AddListItemBean photo(String path, String mark) {
        AddListItemBean bean = new AddListItemBean();
        bean.setPhotoPath(path);
        bean.setMark(mark);
        return bean;
    }

    /**
     * Both tests share the same two photos, a.jpg marked m1 and b.jpg marked m2, and vary only the
     * current cover.
     */
    private static ChangeCoverActivity start(String select, String mark) {
        ArrayList<AddListItemBean> photos = new ArrayList<>();
        photos.add(photo("/sdcard/a.jpg", "m1"));
        photos.add(photo("/sdcard/b.jpg", "m2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeCoverActivity.class)
                .putExtra("photo_list_bean", photos)
                .putExtra("now_select", select)
                .putExtra("now_mark", mark);
        ChangeCoverActivity activity = Robolectric.buildActivity(ChangeCoverActivity.class, intent).setup().get();
        // Without this idle the RecyclerView may have no attached children, and the child counts
        // below would be 0.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pickingAPhotoReturnsItsPathAndMarkAndTheCurrentCoverIsMarked() {
        ChangeCoverActivity activity = start("/sdcard/b.jpg", "m2");
        RecyclerView grid = activity.findViewById(R.id.change_list);
        assertEquals(2, grid.getChildCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.zhezhao).getVisibility());
        // b.jpg with mark m2 matches the current cover, so only row 1 shows its zhezhao view.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.zhezhao).getVisibility());

        // Tapping row 0 picks a.jpg, so the screen finishes with code 1, "res" a.jpg and "mark"
        // m1.
        grid.getChildAt(0).findViewById(R.id.head_select_img).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("/sdcard/a.jpg", result.getStringExtra("res"));
        assertEquals("m1", result.getStringExtra("mark"));
    }

    @Test
    public void aCoverOutsideTheListIsOfferedFirstAndBackFinishesWithoutAResult() {
        ChangeCoverActivity activity = start("/sdcard/cover.jpg", "");
        RecyclerView grid = activity.findViewById(R.id.change_list);
        // A cover path not in the list, given with an empty mark, adds a third row ahead of the
        // two photos.
        assertEquals(3, grid.getChildCount());

        // The back icon finishes without setting a result, so the shadow reports RESULT_CANCELED.
        activity.findViewById(R.id.actionbar_left_icon).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
