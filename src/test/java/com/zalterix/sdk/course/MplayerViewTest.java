/*
 * Drives the course video player view and the document view inside a Robolectric activity. The
 * play() helper builds a VideoInfo list from urls, hands it to MplayerView and returns the rate
 * label, so tests read the chosen slot from the label and the chosen url from getUrl(). Tests that
 * really play register their url with ShadowMediaPlayer and press the mobile-data prompt's left
 * button. Where work runs on the player's thread, they poll a private field or the BVideoView
 * state.
 */
package com.zalterix.sdk.course;

import static cn.zalterix.kachang.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;

import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.bplayermodulely.MplayerView;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.docPlayer.DocPlayView;
import com.zalterix.sdk.course.lib.bean.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
        // The logic object is a singleton that outlives each test, so the app type is set again
        // before each player is built.
        PlaymoduleLogic.getIns().setAppType(1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new MplayerView(activity);
        activity.setContentView(player);
        // Runs the main-looper work queued by attaching the view, so each test starts from a
        // laid-out player.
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
        // The positional flags are the same for every call, so only the urls differ between tests.
        player.play(list, false, 0, false, null, false, true);
        // The label is read right after play(), before any prompt is answered, so the slot comes
        // from the urls alone.
        return ((TextView) player.findViewById(R.id.tv_video_rate)).getText().toString();
    }

    private static String video(String url) {
        // Gives Robolectric's media player a 120000 ms length and no preparation delay for this
        // url, so it can prepare and play. A url not passed through here is not registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        return url;
    }

    private void confirmMobileData() {
        // The left button accepts playing over mobile data. The right one, pressed in
        // theUrlTagsChooseTheRateThatPlays, finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
    }

    @Test
    public void theHostPausedWhileLoadingThenResumedKeepsPositionAndProgress() throws Exception {
        final BVideoView video = ReflectionHelpers.getField(player, "bVideoView");
        play(video("http://v.example/d_480p.mp4"));
        confirmMobileData();
        // Polls for up to ten seconds until the private status reads PLAYER_PREPARING, so the
        // pause lands while the stream is still loading. The cast to Object keeps String.valueOf
        // from resolving to its char[] overload.
        long end = System.currentTimeMillis() + 10000; // the stream starts loading on the player's thread
        while (!"PLAYER_PREPARING".equals(String.valueOf((Object) ReflectionHelpers.getField(player, "playerStatus")))
                && System.currentTimeMillis() < end) Thread.sleep(5);
        // Paused before any frame has played, the reported position is 0.
        assertEquals(0, player.onPausePlay());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());

        // Resuming alone does not restart playback; the status button does. After that, 30 seconds
        // of main-looper time are run so the progress updates can advance.
        player.onResumePlay();
        player.findViewById(R.id.img_video_status).performClick();
        await(() -> video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        SeekBar seek = (SeekBar) player.findViewById(R.id.seek_bar_video_progress);
        assertTrue(seek.isEnabled());
        // Allows one unit of slack: after 30 seconds of looper time, the seek bar, getCurrent()
        // and onPausePlay() must each report at least 29.
        assertTrue(String.valueOf(seek.getProgress()), seek.getProgress() >= 29);
        assertTrue(String.valueOf(player.getCurrent()), player.getCurrent() >= 29);
        assertTrue(player.onPausePlay() >= 29);
    }

    @Test
    public void aPlainListAfterAnEncryptedItemAndAnotherEpisodePlayTheirOwnUrls() throws Exception {
        final BVideoView video = ReflectionHelpers.getField(player, "bVideoView");
        VideoInfo encrypted = new VideoInfo();
        encrypted.setVideoUrl("http://v.example/e_480p.m3u8");
        encrypted.setVideoId("v1");
        List<VideoInfo> list = new ArrayList<>();
        list.add(encrypted);
        // An item with a video id is played first and is never registered as media. The plain list
        // that follows must still play its own url.
        player.play(list, false, 0, false, null, false, true);

        play(video("http://v.example/f_480p.mp4"));
        confirmMobileData();
        await(() -> video.isPlaying());

        player.findViewById(R.id.img_video_status).performClick(); // paused on 标清, the next episode is 高清 only
        // changeUrl gets the new title and url directly. The test checks that getUrl reports the
        // new url and that playback starts again.
        player.changeUrl("第二集", video("http://v.example/g_720p.mp4"), false, 2, true);
        assertEquals("http://v.example/g_720p.mp4", player.getUrl());
        await(() -> video.isPlaying());
    }

    @Test
    public void aLocalDocumentThatFailedIsLoadedAgainOnTap() throws Exception {
        DocPlayView doc = new DocPlayView(activity);
        activity.setContentView(doc);
        // The path lies in a new temporary folder, but the file is not created yet, so the first
        // load fails and shows the failure layout.
        File file = new File(Files.createTempDirectory("doc").toFile(), "讲义.pdf");
        doc.playLocalDoc("d1", "讲义", "pdf", "", "", file.getPath(), 1, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        View failed = doc.findViewById(R.id.rl_doc_load_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());

        Files.write(file.toPath(), new byte[]{1}); // the download has finished meanwhile
        // A tap on the failure layout must retry the same path. The one-byte file now exists, so
        // the document view becomes visible.
        failed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, doc.findViewById(R.id.view_baidu_doc).getVisibility());
    }

    @Test
    public void theUrlTagsChooseTheRateThatPlays() {
        // The 720p and 1080p tags fill 高清 and 超清, and 高清, the first one matched, plays. In the
        // next call 1080p comes before 480p, but 标清 wins anyway. An untagged url plays as 标清.
        assertEquals("高清", play("http://v.example/a_720p.m3u8", "http://v.example/a_1080p.m3u8"));
        assertEquals("http://v.example/a_720p.m3u8", player.getUrl());
        assertEquals("标清", play("http://v.example/b_1080p.m3u8", "http://v.example/b_480p.m3u8"));
        assertEquals("http://v.example/b_480p.m3u8", player.getUrl());
        assertEquals("标清", play("http://v.example/c.m3u8"));
        assertEquals("http://v.example/c.m3u8", player.getUrl());

        // on mobile data (Robolectric's default network) playback waits for the flow prompt
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The right button declines mobile data, and the host activity is expected to finish.
        prompt.findViewById(R.id.btn_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRateMenuSwitchesOnlyToRatesWithAUrl() {
        play("http://v.example/a_720p.m3u8", "http://v.example/a_1080p.m3u8");
        TextView rate = (TextView) player.findViewById(R.id.tv_video_rate);
        // Opens the rate popup. Its list holds all four slots, although only two of them have a
        // url here.
        rate.performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) menu.getContentView().findViewById(R.id.play_more_sourse);
        assertEquals(4, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0); // 普清: no url, nothing changes
        assertEquals("高清", rate.getText().toString());
        assertTrue(menu.isShowing());

        // Position 3 is 超清 in the order 普清, 标清, 高清, 超清. It has the 1080p url, so both the label
        // and the url switch.
        list.performItemClick(null, 3, 3); // 超清
        assertEquals("超清", rate.getText().toString());
        assertEquals("http://v.example/a_1080p.m3u8", player.getUrl());
    }
}
