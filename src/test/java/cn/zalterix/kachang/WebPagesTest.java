/*
 * Drives the app's web screens and their bridge, the course player, the document view and the PDF
 * reader in Robolectric, against the server AppHost starts before each test and stops after it.
 * Because the WebView loads nothing, a test acts as the page: send hands a URL to the screen's
 * WebViewClient, and answer reads back the JSON the app passed to window.y_bridge_public.ntvCB in
 * its last loaded javascript: URL. bridge builds the URLs a page would send. Any call that reaches
 * the server is followed by host.settle, which waits until the app's OkHttp calls are done and
 * their replies delivered on the main looper. Server state is read under its lock, since request
 * threads change it.
 */
package cn.zalterix.kachang;

import com.zalterix.sdk.photoviewer.FakeAlbum;
import static cn.zalterix.kachang.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalterix.sdk.course.bplayer.bplayermodulely.MplayerView;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.docPlayer.DocPlayView;
import com.zalterix.sdk.course.docPlayer.DocPlayViewCallBack;
import com.zalterix.sdk.course.lib.CourseApplication;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.webview.activity.WebViewSDKActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import cn.zalterix.kachang.common.activity.base.BaseWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.CommonPlayActivity;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewNoConfigActivity;
import cn.zalterix.kachang.common.activity.ui.MainActivity;
import cn.zalterix.kachang.common.activity.ui.PDFViewActivity;
import cn.zalterix.kachang.common.utils.UtilsUrl;
import cn.zalterix.kachang.ketang.fragment.KeTangMainFragment;
import cn.zalterix.kachang.mine.activity.MineAboutUsActivity;
import cn.zalterix.kachang.mine.activity.MineAnswerVoiceActivity;
import cn.zalterix.kachang.mine.activity.MineHelpsActivity;
import cn.zalterix.kachang.zhida.activity.ZhidaMyAnswerActivity;

/**
 * Web pages and their native bridge, the course player and the PDF reader. Robolectric's WebView
 * loads nothing, so each test plays the page's part by handing the screen's WebViewClient /
 * WebChromeClient what a page would send; the app's answers are read back from the javascript:
 * URL it loads (window.y_bridge_public.ntvCB).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A bridge URL as the page builds it: scheme:<urlencoded {"param":"<json>","CBPluginName","CBTagName"}>. */
    private static String bridge(String scheme, String param) throws Exception {
        // param is itself a JSON string, so it is nested as text; the whole object is then
        // URL-encoded and put after the scheme and a colon, the form UtilsUrl.URLParseParam3 takes
        // apart.
        JSONObject o = new JSONObject();
        o.put("param", param);
        o.put("CBPluginName", "plug");
        o.put("CBTagName", "tag");
        return scheme + ":" + URLEncoder.encode(o.toString(), "UTF-8");
    }

    /** The JSON the app last handed to window.y_bridge_public.ntvCB. */
    private static JSONObject answer(WebView web) throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:window.y_bridge_public.ntvCB('";
        assertTrue(js, js.startsWith(prefix));
        // The app loads javascript:window.y_bridge_public.ntvCB('<encoded JSON>'); cutting the
        // prefix and the last two characters, the quote and the closing parenthesis, leaves the
        // encoded JSON, which is decoded and parsed.
        return new JSONObject(URLDecoder.decode(js.substring(prefix.length(), js.length() - 2), "UTF-8"));
    }

    /**
     * Built, created and resumed but not settled: tests that wait for server replies call
     * host.settle themselves.
     */
    private BaseWebViewActivity openPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra(CommonWebViewActivity.key_url, url);
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.yxt_kc_webview);
    }

    /** The page asks the app to load a URL; true when the app handled it itself. */
    private static boolean send(WebView web, String url) {
        // shouldOverrideUrlLoading returns true when the app consumed the URL itself and false
        // when the WebView should load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_name)).getText().toString();
    }

    /** The activity the app opened a web page with: its class and the URL it loads. */
    private static String openedPage(Activity from) {
        // getNextStartedActivity takes the intent off the activity's queue, so each call sees the
        // next page started; any other screen fails the check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(CommonWebViewActivity.key_url);
    }

    /**
     * Depth-first, the root included; null when no view of that type is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** No file-page access, no plain-http parts in secure pages; a location request waits for the user's 拒绝. */
    private static void pageIsGuarded(WebView web) {
        // Both file-URL access settings must be off.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs() || web.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        final Boolean[] granted = {null};
        // The callback records the decision; still null right after the prompt shows means the app
        // has not decided on its own.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example", (o, allow, retain) -> granted[0] = allow);
        assertNull(granted[0]);
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("https://maps.example"));
        // The dialog's negative button must deny the request: the callback then receives false
        // once the looper has run the click.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, granted[0]);
    }

    private String token() {
        // The token loginAs stored; pages opened for a logged-in user carry it in their URL.
        return cn.zalterix.kachang.common.model.UserInfo.getUserInfo().getToken();
    }

    // ---- the bridge's URL format and the getplay signature ---------------------------------------

    @Test
    public void bridgeUrlsParseIntoParamPluginAndTag() throws Exception {
        // The param string comes back as sent, not parsed, together with the plugin and tag names.
        Map<String, String> m = UtilsUrl.URLParseParam3(bridge("yxtapp:ntv_util:play_video", "{\"uid\":\"v1\",\"type\":\"video\"}"));
        assertEquals("{\"uid\":\"v1\",\"type\":\"video\"}", m.get("param"));
        assertEquals("plug", m.get("CBPluginName"));
        assertEquals("tag", m.get("CBTagName"));
        // a page that leaves out the tag: what came before it is kept
        m = UtilsUrl.URLParseParam3("yxtapp:ntv_bar:set_navbar:" + URLEncoder.encode("{\"param\":\"{}\",\"CBPluginName\":\"p\"}", "UTF-8"));
        // With no CBTagName key in the URL, the plugin name still parses and the tag is null.
        assertEquals("p", m.get("CBPluginName"));
        assertNull(m.get("CBTagName"));
    }

    @Test
    public void getplayIsSignedWithTheSecretAndSaltAndRefusedOtherwise() throws Exception {
        // Pins CryptoUtil.encryptSHA_256 to the lowercase hex digest of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtil.encryptSHA_256("abc"));
        host.loginAs("u1");
        BaseWebViewActivity page = openPage("https://web.example/course");
        // play_video is consumed; after the server replies, the app starts CommonPlayActivity with
        // the file URL the server handed back.
        assertTrue(send(web(page), bridge("yxtapp:ntv_util:play_video", "{\"uid\":\"v1\",\"type\":\"video\",\"orgid\":\"o1\"}")));
        host.settle();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(host.server().baseUrl() + "/files/video-1", play.getStringExtra(CommonPlayActivity.key_url));

        synchronized (host.server().state()) {
            // Without that secret in the server's accepted set, the next signed request is
            // refused.
            host.server().state().playSecrets.remove("YOUR_API_SECRET");
        }
        send(web(page), bridge("yxtapp:ntv_util:play_video", "{\"uid\":\"v1\",\"type\":\"video\"}"));
        host.settle();
        // Nothing is started after the refused call.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    // ---- M17: the generic web page and its bridge -----------------------------------------------

    @Test
    public void webPageLoadsItsUrlTakesThePageTitleRefreshesAndCloses() throws Exception {
        BaseWebViewActivity page = openPage("https://answers.example/#/my?token=t1");
        WebView web = web(page);
        // The screen loads the key_url extra unchanged, fragment and query included.
        assertEquals("https://answers.example/#/my?token=t1", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的智答");
        assertEquals("我的智答", title(page));
        // A title that is itself a URL is ignored and the earlier title kept.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "https://answers.example/");
        assertEquals("我的智答", title(page));
        // set_navbar's title replaces the page title in the bar.
        assertTrue(send(web, bridge("yxtapp:ntv_bar:set_navbar", "{\"title\":\"名片\"}")));
        assertEquals("名片", title(page));
        // true from onJsPrompt means the app handled the prompt, so the WebView shows no dialog of
        // its own.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://answers.example/", "100%", "", null));
        pageIsGuarded(web);

        ((BGARefreshLayout) page.findViewById(R.id.refreshLayout)).beginRefreshing();
        // Pulling to refresh reloads the WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        shadowOf(web).setCanGoBack(true);
        // Once a page that can go back has finished loading, the bar shows the 关闭 text, and a
        // click on it finishes the screen instead of going back in the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://answers.example/#/my/detail");
        TextView close = (TextView) page.findViewById(R.id.title_back_text);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeOpensTheDocumentReaderTheAnswerScreenAndTheDialler() throws Exception {
        host.loginAs("u1");
        BaseWebViewActivity page = openPage("https://web.example/course");
        // With islogined 1 and a logged-in user, the server's reply makes the page open
        // PDFViewActivity on the served doc URL.
        send(web(page), bridge("yxtapp:ntv_util:play_doc", "{\"uid\":\"d1\",\"type\":\"doc\",\"islogined\":1}"));
        host.settle();
        Intent doc = shadowOf(page).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(host.server().baseUrl() + "/files/doc-1", doc.getStringExtra(PDFViewActivity.key_url));

        // open_native with ntvName application_zhida_answer opens ZhidaMyAnswerActivity, passing
        // passParam's id in the pid extra.
        assertTrue(send(web(page), bridge("yxtapp:ntv_util:open_native",
                "{\"ntvName\":\"application_zhida_answer\",\"passParam\":{\"id\":\"q7\"}}")));
        Intent answer = shadowOf(page).getNextStartedActivity();
        assertEquals(ZhidaMyAnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("q7", answer.getStringExtra("pid"));

        // A tel: URL is consumed and handed on as an ACTION_VIEW intent with the same URI.
        assertTrue(send(web(page), "tel:4001234567"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void weixinPayIsAnsweredUnpaidToThePage() throws Exception {
        BaseWebViewActivity page = openPage("https://web.example/pay");
        // The payment call is consumed; host.next builds the activity the app started, which must
        // finish at once.
        assertTrue(send(web(page), bridge("yxtapp:ntv_util:pay_weixin",
                "{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"sign\":\"s\",\"wxOrderId\":\"o42\"}")));
        Activity wx = host.next(page); // the WeChat stand-in answers through WXEntryActivity
        assertTrue(wx.isFinishing());
        // The page hears back under the request's plugin name, with orderId o42 from the request
        // and the failed status and message.
        JSONObject a = answer(web(page));
        assertEquals("plug", a.getString("pluginname"));
        assertEquals("o42", a.getJSONObject("param").getString("orderId"));
        assertEquals("不ok", a.getJSONObject("param").getString("status"));
        assertEquals("支付失败！", a.getJSONObject("param").getString("desc"));
    }

    @Test
    public void shareShowsThePanelOfTheTwoWeixinChannels() throws Exception {
        BaseWebViewActivity page = openPage("https://web.example/card");
        assertTrue(send(web(page), bridge("yxtapp:ntv_bar:set_navbar_share",
                "{\"title\":\"我的名片很长很长很长很长很长很长\",\"desc\":\"d\",\"shareUrl\":\"https://web.example/card\"}")));
        // The popup the share call opened must hold exactly two items; clicking the first
        // dismisses it once the looper has run.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        ViewGroup items = (ViewGroup) panel.getContentView().findViewById(R.id.linear_prew_indicator);
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
    }

    @Test
    public void uploadPhotoPicksCropsUploadsAndAnswersItsUrl() throws Exception {
        host.loginAs("a1");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A 400 by 300 PNG written to the cache folder is the one photo FakeAlbum.show is given.
        File photo = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FakeAlbum.show(400, 300, photo.getPath());
        // The read-storage permission is granted before the picker opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        BaseWebViewActivity page = openPage("https://zhida.example/#/xkt");
        assertTrue(send(web(page), bridge("yxtapp:ntv_util:user_uploadphotoes", "{\"from\":\"xiaokt_avator\"}")));
        // Choosing the dialog's second item starts the picker; it is built from the intent that
        // call started.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 从相册选择
        Activity picker = Robolectric.buildActivity(com.zalterix.sdk.photoviewer.PhotoSelectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) picker.findViewById(R.id.photoviewer_grid);
        // await polls, idling the main looper between tries, until the grid lists the single photo
        // or ten seconds pass.
        await(() -> grid.getAdapter().getCount() == 1);
        // Clicking the photo runs the crop and the upload; settle waits for the server's reply and
        // the app's answer to the page.
        grid.performItemClick(null, 0, 0);
        host.settle();

        String logo;
        synchronized (host.server().state()) {
            // The server records the uploaded logo on user a1; the answer's first param entry must
            // end with it, and tagname echoes the request's tag.
            logo = host.server().state().user("a1").xktLogo;
        }
        JSONObject a = answer(web(page));
        assertEquals("tag", a.getString("tagname"));
        assertTrue(a.getJSONArray("param").getString(0).endsWith(logo));
    }

    // ---- M20: my voice introduction, from the bridge and back to the page ------------------------

    @Test
    public void voiceIntroUploadsAndGoesBackToThePage() throws Exception {
        host.loginAs("a1");
        BaseWebViewActivity page = openPage("https://zhida.example/#/card");
        assertTrue(send(web(page), bridge("yxtapp:ntv_util:open_native",
                "{\"ntvName\":\"userqr_recordintro\",\"passParam\":{\"url\":\"" + host.server().baseUrl() + "/files/audio-1\",\"duration\":40}}")));
        // peek leaves the intent in the queue, so host.next can still build the voice screen from
        // it; the request's duration 40 arrives as key_duration.
        Intent open = shadowOf(page).peekNextStartedActivity();
        assertEquals(40, open.getIntExtra(MineAnswerVoiceActivity.key_duration, -1));
        MineAnswerVoiceActivity voice = (MineAnswerVoiceActivity) host.next(page);

        // the recorder's part: a finished recording on disk
        File rec = new File(RuntimeEnvironment.getApplication().getCacheDir(), "intro.amr");
        // A 4096-byte file is handed to upFileVoice as the finished recording.
        try (FileOutputStream out = new FileOutputStream(rec)) {
            out.write(new byte[4096]);
        }
        // 20 seconds lies below the 30 to 60 second range, so the screen refuses with a toast and
        // stays open.
        voice.upFileVoice(20, rec.getPath());
        host.settle();
        assertEquals("录音时间范围必须在30秒和60秒之间", ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isFinishing());

        // 45 seconds lies in range: the upload succeeds, the screen finishes and the server stores
        // a voiceUrl for a1.
        voice.upFileVoice(45, rec.getPath());
        host.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(voice.isFinishing());
        String url;
        synchronized (host.server().state()) {
            url = host.server().state().user("a1").voiceUrl;
        }
        assertNotNull(url);

        // The voice screen's result is delivered to the page against the intent that opened it;
        // the page answers with the stored URL and the length as the string 45.
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(voice).getResultIntent());
        JSONObject a = answer(web(page));
        assertEquals("tag", a.getString("tagname"));
        assertTrue(a.getJSONObject("param").getString("audioUrl").endsWith(url));
        assertEquals("45", a.getJSONObject("param").getString("audioLength"));
    }

    // ---- M16: the 课堂 tab ----------------------------------------------------------------------

    @Test
    public void keTangTabLoadsItsPageHidesTheBarWhileItCanGoBackAndPlaysDocs() throws Exception {
        host.loginAs("u1");
        MainActivity main = (MainActivity) host.launch();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        host.settle();
        KeTangMainFragment ketang = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof KeTangMainFragment) ketang = (KeTangMainFragment) f;
        }
        WebView web = (WebView) ketang.getView().findViewById(R.id.yxt_kc_webview);
        // The tab loads its page with the logged-in user's token appended as token=.
        assertEquals("https://answers.learnhub.example/m?token=" + token(), shadowOf(web).getLastLoadedUrl());

        View bar = main.findViewById(R.id.linear_kc_main_bottombar);
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://answers.learnhub.example/m#/course/1");
        // While the page can go back the bottom bar is hidden, and back goes back in the page
        // instead of leaving.
        assertEquals(View.GONE, bar.getVisibility());
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://answers.learnhub.example/m");
        // Once the page can no longer go back, the bar shows again.
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The tab's own title bar takes set_navbar's title.
        assertTrue(send(web, bridge("yxtapp:ntv_bar:set_navbar", "{\"title\":\"课程\"}")));
        assertEquals("课程", ((TextView) ketang.getView().findViewById(R.id.title_name)).getText().toString());
        // An ordinary https URL is not consumed, so the WebView loads it itself.
        assertFalse(send(web, "https://answers.learnhub.example/m?off=100%"));
        pageIsGuarded(web);
        ((BGARefreshLayout) ketang.getView().findViewById(R.id.refreshLayout)).beginRefreshing();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Here play_doc carries no islogined, and the reader still opens, started from the main
        // activity.
        assertTrue(send(web, bridge("yxtapp:ntv_util:play_doc", "{\"uid\":\"d1\",\"type\":\"doc\"}")));
        host.settle();
        Intent doc = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(host.server().baseUrl() + "/files/doc-1", doc.getStringExtra(PDFViewActivity.key_url));
    }

    @Test
    public void keTangBackStillGoesBackInThePageAfterTheScreenIsRecreated() {
        host.loginAs("u1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle();
        // recreate destroys and rebuilds MainActivity, so the tab's fragment and WebView searched
        // for below are new instances.
        MainActivity main = controller.recreate().get();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        host.settle();
        WebView web = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof KeTangMainFragment) web = (WebView) f.getView().findViewById(R.id.yxt_kc_webview);
        }
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Back must reach the new WebView, and no other screen may be started.
        assertNull(shadowOf(main).getNextStartedActivity()); // not sent to the home screen
    }

    // ---- M18: the course video ------------------------------------------------------------------

    @Test
    public void coursePlayerPlaysPausesGoesFullScreenAndLeaves() throws Exception {
        String url = host.server().baseUrl() + "/files/video-1";
        // Registers a 120-second medium for the URL, so the shadow media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPlayActivity.class)
                .putExtra(CommonPlayActivity.key_url, url);
        ActivityController<CommonPlayActivity> controller = Robolectric.buildActivity(CommonPlayActivity.class, intent).setup();
        final CommonPlayActivity play = controller.get();
        MplayerView player = find(play.findViewById(R.id.linear_holder), MplayerView.class);
        final BVideoView video = find(player, BVideoView.class);
        assertEquals(url, player.getUrl());

        // on mobile data the player asks first
        Dialog prompt = ShadowDialog.getLatestDialog();
        // btn_left goes ahead with playing; playback starts on the player's own thread, hence
        // await.
        prompt.findViewById(com.zalterix.sdk.course.bplayer.R.id.btn_left).performClick();
        await(() -> video.isPlaying());

        View status = player.findViewById(com.zalterix.sdk.course.bplayer.R.id.img_video_status);
        // The status icon toggles between pause and play.
        status.performClick();
        assertFalse(video.isPlaying());
        status.performClick();
        assertTrue(video.isPlaying());

        // the network turns to mobile data while playing: 停止播放 leaves it paused
        player.networkListener(0);
        assertFalse(video.isPlaying());
        // btn_right keeps the video paused and the screen open; the status icon then resumes it.
        ShadowDialog.getLatestDialog().findViewById(com.zalterix.sdk.course.bplayer.R.id.btn_right).performClick();
        assertFalse(video.isPlaying());
        assertFalse(play.isFinishing());
        status.performClick();
        assertTrue(video.isPlaying());

        android.widget.SeekBar seek = (android.widget.SeekBar) player.findViewById(com.zalterix.sdk.course.bplayer.R.id.seek_bar_video_progress);
        seek.setProgress(30);
        // Ending the drag is what seeks; after the looper runs, the video's position reads 30, the
        // same number as the bar's progress.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, video.getCurrentPosition());

        player.findViewById(com.zalterix.sdk.course.bplayer.R.id.img_full_screen).performClick();
        // Full screen requests landscape; while locked, back is ignored.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        View lock = player.findViewById(com.zalterix.sdk.course.bplayer.R.id.img_lock_screen);
        lock.performClick(); // locked: back keeps the full screen
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        lock.performClick();
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Unlocked, the first back returns to portrait without leaving; only a back in portrait
        // finishes the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        assertFalse(play.isFinishing());
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(play.isFinishing());
        controller.pause().stop().destroy(); // the player stops the stream and returns
        assertFalse(video.isPlaying());
    }

    // ---- M19: the course document ---------------------------------------------------------------

    @Test
    public void pdfIsDownloadedAndShownOrTypeNotSupported() throws Exception {
        String url = host.server().baseUrl() + "/files/doc-1";
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class,
                new Intent().putExtra(PDFViewActivity.key_url, url)).setup().get();
        host.settle();
        // The download is kept under kcdoc on external storage, named after the URL's last path
        // part, and must match the served bytes exactly.
        File saved = new File(Environment.getExternalStorageDirectory(), "kcdoc/doc-1");
        byte[] served;
        synchronized (host.server().state()) {
            served = host.server().state().file("doc-1").bytes;
        }
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(saved.toPath())));
        // The title ends with the page shown and the page count, here the only page of the
        // document.
        assertTrue(pdf.getTitle().toString(), pdf.getTitle().toString().endsWith("(1/1)"));
        assertNotNull(((ImageView) pdf.findViewById(R.id.pdfView)).getDrawable()); // pdfbox-android drew the page

        Robolectric.buildActivity(PDFViewActivity.class,
                new Intent().putExtra(PDFViewActivity.key_url, host.server().baseUrl() + "/files/nothing.pdf")).setup();
        host.settle();
        // For nothing.pdf the reader shows 类型不支持 and keeps no file under that name.
        assertEquals("类型不支持", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "kcdoc/nothing.pdf").exists());
    }

    // ---- M6, M10, M27, M28: pages opened from native screens -------------------------------------

    @Test
    public void loginTipsOpensTheAgreementPage() {
        // With no stored user the launch lands on the login screen, whose tips link opens the
        // agreement page with a token parameter.
        Activity login = host.launch();
        login.findViewById(R.id.tv_common_login_tips).performClick();
        String url = openedPage(login);
        assertTrue(url, url.startsWith("https://link.example/pVD6XIK?token="));
    }

    @Test
    public void discoverSearchOpensThePeopleSearchPageWithTheToken() {
        host.loginAs("u1");
        Activity main = host.launch();
        main.findViewById(R.id.search_ib).performClick();
        // The search button opens the people search page with the logged-in user's token appended.
        assertEquals("https://answers.example/#/search/person?token=" + token(), openedPage(main));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheSiteAndTheAgreement() {
        host.loginAs("u1");
        Activity about = Robolectric.buildActivity(MineAboutUsActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.current_version)).getText().toString()); // the manifest's versionName
        about.findViewById(R.id.current_info).performClick();
        // Both the site row and the agreement link open their page with the user's token appended.
        assertEquals("https://www.learnhub.example?token=" + token(), openedPage(about));
        about.findViewById(R.id.tv_protol).performClick();
        assertEquals("https://x.docservice.example/pVD6XIK?token=" + token(), openedPage(about));
    }

    @Test
    public void helpOpensItsThreePages() {
        host.loginAs("u1");
        Activity help = Robolectric.buildActivity(MineHelpsActivity.class).setup().get();
        int[] rows = {R.id.re_protocol_1, R.id.re_protocol_2, R.id.re_protocol_3};
        String[] pages = {"pVD6XIK", "pWC6VDM", "pWC8pcq"};
        // Each help row opens its own page, in row order; openedPage takes one started intent per
        // click.
        for (int i = 0; i < 3; i++) {
            help.findViewById(rows[i]).performClick();
            assertEquals("https://help.service.example/" + pages[i] + "?token=" + token(), openedPage(help));
        }
    }

    // ---- M31, W1: the pages nothing in the app starts --------------------------------------------

    @Test
    public void plainPageLoadsItsUrlAndRefusesBadCertificates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewNoConfigActivity.class)
                .putExtra(CommonWebViewNoConfigActivity.key_url, "https://web.example/plain");
        Activity a = Robolectric.buildActivity(CommonWebViewNoConfigActivity.class, intent).setup().get();
        WebView web = web(a);
        assertEquals("https://web.example/plain", shadowOf(web).getLastLoadedUrl());
        final boolean[] cancelled = {false};
        // Only cancel is overridden: the screen must call it on an SSL error, refusing the page,
        // here with a null error.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void sdkPageShowsThePageTitleAndCancelsPrompts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewSDKActivity.class)
                .putExtra("url", "https://web.example/sdk").putExtra("name", "课程");
        Activity a = Robolectric.buildActivity(WebViewSDKActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(com.zalterix.sdk.webview.R.id.webview);
        assertEquals("https://web.example/sdk", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "课程首页");
        // The page title replaces the name given in the intent's extra.
        assertEquals("课程首页", ((TextView) a.findViewById(com.zalterix.sdk.webview.R.id.actionbar_title)).getText().toString());
        // A prompt carrying a bridge-shaped message is answered true, so the WebView shows no
        // prompt dialog.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://web.example/sdk", "yxtapp:ntv_util:play_video:x", "", null));
        // The action bar's left icon finishes the screen.
        a.findViewById(com.zalterix.sdk.webview.R.id.actionbar_left_icon).performClick();
        assertTrue(a.isFinishing());
    }

    // ---- C1, C2, C3: the course module's token mode, document view and headers --------------------

    @Test
    public void tokenModeFetchesTheRateListAndTheTokenThenPlays() throws Exception {
        CourseApplication course = new CourseApplication(); // as a host's application: attached, then created
        // attach, called through reflection, gives the course application the test application's
        // context before onCreate, in the order the framework uses.
        ReflectionHelpers.callInstanceMethod(Application.class, course, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        course.onCreate(); // its headers and logging interceptor are in place
        String url = host.server().baseUrl() + "/files/video-1";
        // A 60-second medium is registered for the URL the server hands back for file cf1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        PlaymoduleLogic.getIns().setAppType(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MplayerView player = new MplayerView(activity);
        activity.setContentView(player);
        final BVideoView video = find(player, BVideoView.class);

        // With file cf1 the server's replies give the player the video URL; the mobile-data prompt
        // is then accepted and playback awaited.
        player.playVideoWithToken("k1", "cf1", "第一课", false, 0, false, false, true);
        host.settle();
        assertEquals(url, player.getUrl());
        ShadowDialog.getLatestDialog().findViewById(com.zalterix.sdk.course.bplayer.R.id.btn_left).performClick();
        await(() -> video.isPlaying());

        // With the unknown file id nope there is nothing to play, so the replay view shows.
        player.playVideoWithToken("k1", "nope", "第二课", false, 0, false, false, true);
        host.settle();
        assertEquals(View.VISIBLE, player.findViewById(com.zalterix.sdk.course.bplayer.R.id.rl_replay_view).getVisibility());
        player.destroyPlay();
        // ShadowLog holds every log line of this test, including those of the course module's HTTP
        // calls above.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the app is not debuggable: no token in the log
            assertNotEquals("http--", item.tag);
        }
    }

    @Test
    public void docViewLoadsWithTheDocTokenOrShowsTheRetryFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocPlayView doc = new DocPlayView(activity);
        activity.setContentView(doc);
        // loaded counts onDocLoadComplete calls; a good document must give exactly one.
        final int[] loaded = {0};
        DocPlayViewCallBack cb = new DocPlayViewCallBack() {
            @Override
            public void onDocLoadComplete() {
                loaded[0]++;
            }

            @Override
            public void onDocLoadFailed() {
            }

            @Override
            public void onCurrentPageChanged(int page) {
            }
        };
        doc.playOnlineDoc("cf1", "讲义", 1, cb);
        host.settle();
        assertEquals(1, loaded[0]);
        // The doc view shows the title and the page as current / total on a second line.
        assertEquals("讲义\n1 / 1", ((TextView) doc.findViewById(com.zalterix.sdk.course.bplayer.R.id.view_baidu_doc)).getText().toString());

        doc.playOnlineDoc("nope", "讲义", 1, cb);
        host.settle();
        // With the unknown id nope the load-failed frame shows.
        assertEquals(View.VISIBLE, doc.findViewById(com.zalterix.sdk.course.bplayer.R.id.rl_doc_load_failed).getVisibility());
    }
}
