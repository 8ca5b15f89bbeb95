package com.zalterix.sdk.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.bplayermodulely.MplayerView;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.lib.bean.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * MplayerView's code-rate rules: the resolution tag in each VideoInfo url picks its slot
 * (360p 普清, 480p 标清, 720p 高清, 1080p 超清), the first matched slot plays unless 标清 is
 * matched, an untagged url plays as 标清; the rate menu switches only to slots that have a url.
 */
@RunWith(RobolectricTestRunner.class)
public class MplayerViewTest {
    private Activity activity;
    private MplayerView player;

    @Before
    public void setUp() {
        PlaymoduleLogic.getIns().setAppType(1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new MplayerView(activity);
        activity.setContentView(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String play(String... urls) {
        List<VideoInfo> list = new ArrayList<>();
        for (String url : urls) {
            VideoInfo info = new VideoInfo();
            info.setVideoUrl(url);
            info.setVideoTitle("课程");
            list.add(info);
        }
        player.play(list, false, 0, false, null, false, true);
        return ((TextView) player.findViewById(R.id.tv_video_rate)).getText().toString();
    }

    @Test
    public void theUrlTagsChooseTheRateThatPlays() {
        assertEquals("高清", play("http://v.example/a_720p.m3u8", "http://v.example/a_1080p.m3u8"));
        assertEquals("http://v.example/a_720p.m3u8", player.getUrl());
        assertEquals("标清", play("http://v.example/b_1080p.m3u8", "http://v.example/b_480p.m3u8"));
        assertEquals("http://v.example/b_480p.m3u8", player.getUrl());
        assertEquals("标清", play("http://v.example/c.m3u8"));
        assertEquals("http://v.example/c.m3u8", player.getUrl());

        // on mobile data (Robolectric's default network) playback waits for the flow prompt
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRateMenuSwitchesOnlyToRatesWithAUrl() {
        play("http://v.example/a_720p.m3u8", "http://v.example/a_1080p.m3u8");
        TextView rate = (TextView) player.findViewById(R.id.tv_video_rate);
        rate.performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) menu.getContentView().findViewById(R.id.play_more_sourse);
        assertEquals(4, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0); // 普清: no url, nothing changes
        assertEquals("高清", rate.getText().toString());
        assertTrue(menu.isShowing());

        list.performItemClick(null, 3, 3); // 超清
        assertEquals("超清", rate.getText().toString());
        assertEquals("http://v.example/a_1080p.m3u8", player.getUrl());
    }
}
