/*
 * Checks the multiple-choice photo picker from start to callback. FakeAlbum serves three 640x480
 * pictures, read permission is granted, GalleryFinal is initialised, and openMultSelct starts
 * PhotoSelectActivity with a limit of 2. The test builds that activity from the started intent,
 * waits for the grid to load, taps pictures and confirms. It then checks the order of the paths
 * the callback received.
 */
package com.zalterix.sdk.photoviewer;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.GridView;

import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalterix.kachang.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void multipleChoiceHandsSelectionToCallbackInOrderUpToMax() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeAlbum.show(640, 480, "/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/3.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryFinal.getInstance().init(app, new ThemeConfig.Builder().build(), null);
        final List<String> paths = new ArrayList<>();
        final int[] requestCode = {-1};
        // onHanlderFailure writes into the same list, so a failure breaks the path assertion.
        PhotoViewerUtils.openMultSelct(2, new ArrayList<PhotoInfo>(), new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                requestCode[0] = reqeustCode;
                for (PhotoInfo photo : resultList) {
                    paths.add(photo.getPhotoPath());
                }
            }

            @Override
            public void onHanlderFailure(int code, String errorMsg) {
                paths.add("failure: " + errorMsg);
            }
        });

        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.photoviewer_grid);
        // The grid loads in the background, so this polls up to 250 times, 20 ms apart (about five
        // seconds), running the main looper each time.
        for (int i = 0; i < 250 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getCount());

        // Taps 3.jpg, then 1.jpg. The third tap is refused at the limit, the fourth frees 1.jpg,
        // and the fifth takes 2.jpg, so the result is 3.jpg then 2.jpg in tap order.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1); // 已选满 2 张，不选中
        grid.performItemClick(null, 0, 0); // 取消选中
        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.photoviewer_btn_confirm).performClick();

        assertEquals(Arrays.asList("/sdcard/DCIM/3.jpg", "/sdcard/DCIM/2.jpg"), paths);
        // The callback must report the multi-select request code.
        assertEquals(GalleryFinal.REQUEST_CODE_MUTI, requestCode[0]);
        assertTrue(activity.isFinishing());
    }
}
