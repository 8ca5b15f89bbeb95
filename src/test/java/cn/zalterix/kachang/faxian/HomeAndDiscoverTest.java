/*
 * Drives the main screen end to end under Robolectric: the five-child bottom bar and its pager,
 * the network and update dialogs at launch, the popup menu behind the centre tab, and the Discover
 * pages with their banners, expert list and category grids. Before each test an AppHost is started
 * and logged in as u1, and the server's update build is set to the app's own so no update dialog
 * appears by default. Tests change the server's State under a lock on that object, launch the main
 * activity, trigger clicks or load callbacks, call host.settle, and then read widgets, toasts and
 * the intents the activity started. Fragments are found by walking the fragment managers, and
 * opened web pages are checked through the URL extra they carry.
 */
package cn.zalterix.kachang.faxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalterix.sdk.photoviewer.PhotoSelectActivity;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.photoviewer.FakeAlbum;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;
import com.zalterix.sdk.xuanke.activity.AddNewActivity;
import com.zalterix.sdk.xuanke.activity.ItemActivity;
import com.zalterix.sdk.xuanke.activity.NewItemActivity;
import com.zalterix.sdk.xuanke.activity.VoiceBroadcastActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.zalterix.kachang.AppHost;
import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.LoginPhoneBindActivity;
import cn.zalterix.kachang.common.activity.ui.MainActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.faxian.fragment.NiuRenFragment;
import cn.zalterix.kachang.faxian.fragment.YuanChuangItemFragment;
import stubserver.State;

/** Jobs M7–M11: the home screen, its "+" menu, and Discover (牛人, search, 原创), logged in as 小明. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndDiscoverTest {
    /**
     * The running app and its server for one test; made in setUp and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.start();
        host.loginAs("u1");
        // Set after login and before any launch, so the first update check already sees this
        // build.
        setUpdate(appBuild()); // the app's own build: no update dialog unless a test asks for one
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- M7: the home shell ----

    @Test
    public void tabsMapOntoPagesSkippingThePlusTabAndBackGoesHome() {
        Activity main = host.launch();
        assertTrue(main instanceof MainActivity);
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        ViewPager pager = main.findViewById(R.id.content_viewpager);
        // Five children for four pages: the centre child at index 2 is the plus tab, which has no
        // page.
        assertEquals(5, bar.getChildCount());
        assertTrue(bar.getChildAt(0).isSelected());
        // Each pair is {tab index, expected page}; tabs after the plus tab sit one page lower, so
        // tab 3 shows page 2 and tab 4 page 3.
        int[][] tabToPage = {{1, 1}, {3, 2}, {4, 3}, {0, 0}};
        for (int[] t : tabToPage) {
            bar.getChildAt(t[0]).performClick();
            assertEquals(t[1], pager.getCurrentItem());
            // Only the clicked tab may be selected; every other child, the plus tab included, must
            // be deselected.
            for (int i = 0; i < 5; i++) assertEquals(i == t[0], bar.getChildAt(i).isSelected());
        }
        // Back on the home shell starts an intent with the home category instead of finishing the
        // activity.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutNetworkADialogOffersTheSettingsAndTheReceiverFollowsChanges() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current active network so it can be restored later to trigger the connected
        // message.
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = host.launch();
        // With no active network the launch shows an alert whose negative button leads to the
        // system settings.
        AlertDialog dialog = shown(AlertDialog.class);
        assertEquals("当前网络不可用！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effect is posted, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still none (no sticky broadcast here)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
        // Restoring the saved network and broadcasting again makes the receiver report the
        // connection.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerBuildOnTheServerShowsTheUpdateDialogWithItsReleaseNote() {
        // One above the app's build counts as newer, so the launch check offers the update.
        setUpdate(appBuild() + 1);
        Activity main = host.launch();
        AlertDialog dialog = awaitDialog();
        assertNotNull("no update dialog", dialog);
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting opens a view intent on the server's latest APK file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(host.server().baseUrl() + "/files/apk-latest", download.getDataString());
    }

    @Test
    public void noUpdateDialogWhenTheServerHasNoNewerBuild() {
        host.launch();
        // awaitDialog returns null only after its full wait of about five seconds, so this proves
        // no dialog appeared in that time.
        assertNull(awaitDialog());
    }

    // ---- M8: the "+" tab ----

    @Test
    public void plusMenuOpensTheEditorsWithThePickedPhotos() {
        Application app = RuntimeEnvironment.getApplication();
        // Three album entries of 640x480 for the picker; the read permission is granted so it may
        // list them.
        FakeAlbum.show(640, 480, "/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/3.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = host.launch();

        menuOption(main, R.id.layout_1);
        PhotoSelectActivity picker = (PhotoSelectActivity) host.next(main);
        GridView grid = picker.findViewById(R.id.photoviewer_grid);
        // The picker fills its grid off the main thread, so this polls up to 250 times at 20 ms,
        // about five seconds, until the first entry appears.
        for (int i = 0; i < 250 && grid.getAdapter().getCount() == 0; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picking the first photo and confirming hands the selection back to the main activity,
        // which starts the editor.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.photoviewer_btn_confirm).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNewActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/1.jpg", ((List<PhotoInfo>) add.getSerializableExtra("photo_list")).get(0).getPhotoPath());
        assertEquals("0", add.getStringExtra("new"));
        // Starting the editor with that intent must not make it finish at once.
        assertFalse(Robolectric.buildActivity(AddNewActivity.class, add).setup().get().isFinishing());

        // Option 3 only shows a toast; option 4 opens the voice broadcast editor with the same
        // new-item flag of "0".
        menuOption(main, R.id.layout_3);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        menuOption(main, R.id.layout_4);
        Intent voice = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceBroadcastActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("0", voice.getStringExtra("new"));
        menuOption(main, R.id.im_main_publish_help_tips);
        // The help tip opens the web screen on a help page whose URL ends with the user's token.
        assertEquals("https://help.example/pWC8pcq?token=" + UserInfo.getUserInfo().getToken(), webUrl(main));
    }

    @Test
    public void plusWithoutAMobileOffersTheBindScreen() {
        // The server's State is shared with the server's threads, so every change here is made
        // under a lock on it.
        synchronized (host.server().state()) {
            host.server().state().users.get("u1").mobile = null; // as the 我的 page reloads the user
        }
        // The local user also loses its mobile, so the check at the plus tab sees none.
        UserInfo.getUserInfo().setMobile("");
        Activity main = host.launch();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        // Instead of the menu, the plus tab then shows a confirmation dialog whose confirm button
        // opens the phone binding screen.
        Dialog confirm = shown(ConfirmDialogUtil.class);
        assertEquals("是否绑定手机号？", ((TextView) confirm.findViewById(R.id.content_tv)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertEquals(LoginPhoneBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- M9, M10: Discover › 牛人 and the search icon ----

    @Test
    public void upToThreeStarBannersTurnByThemselvesAndOpenTheStarPage() {
        synchronized (host.server().state()) {
            for (int i = 0; i < 3; i++) addAnswerer("s" + i, "/files/banner-a1"); // with 张老师: 4 banners
        }
        Activity main = host.launch();
        View header = niuRen(main).getView().findViewById(R.id.viewpager);
        ViewPager banners = (ViewPager) header;
        // Four answerers carry banners but the pager holds three, so the header is capped at
        // three.
        assertEquals(3, banners.getAdapter().getCount());
        // The sibling with id view, beside the pager, holds as many children as there are banners.
        assertEquals(3, ((ViewGroup) ((View) header.getParent()).findViewById(R.id.view)).getChildCount());
        int before = banners.getCurrentItem();
        // Three seconds of looper time with no touch make the pager turn by one on its own; the
        // modulo covers the wrap from the last banner to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals((before + 1) % 3, banners.getCurrentItem());
        // A banner's image opens the star page of whichever answerer it belongs to, hence a
        // pattern that accepts any of them.
        banners.getChildAt(0).findViewById(R.id.imageview).performClick();
        String token = UserInfo.getUserInfo().getToken();
        assertTrue(webUrl(main).matches("https://web\\.example/#/star/(a1|s\\d)\\?token=" + token));

        // The search icon opens the person search page, again with the token appended.
        main.findViewById(R.id.search_ib).performClick();
        assertEquals("https://answers.example/#/search/person?token=" + token, webUrl(main));
    }

    @Test
    public void expertListPagesByTenUntilTheServerHasNoMoreAndRowsOpenTheStarPage() {
        synchronized (host.server().state()) {
            for (int i = 0; i < 10; i++) addAnswerer("n" + i, null); // 12 audited answerers in all
        }
        Activity main = host.launch();
        NiuRenFragment niuRen = niuRen(main);
        RecyclerView list = niuRen.getView().findViewById(R.id.rv_recyclerview_data);
        // The first load shows ten rows under the banner header, though twelve answerers exist.
        assertEquals(1 + 10, list.getAdapter().getItemCount()); // banner header + first page
        System.setProperty("kachang.server", "http://127.0.0.1:1"); // the network drops for one load-more
        // A load-more that fails must not advance the page counter: the two loads after it must
        // still fetch the second page and then an empty one.
        niuRen.onBGARefreshLayoutBeginLoadingMore(null);
        host.settle();
        // Restoring the property before the next loads lets them reach the server again.
        System.setProperty("kachang.server", host.server().baseUrl());
        for (int i = 0; i < 2; i++) { // the second page, then an empty one: the list stops at 12
            niuRen.onBGARefreshLayoutBeginLoadingMore(null);
            host.settle();
        }
        // Twelve answerers at ten a page: ten, then two, then nothing more.
        assertEquals(1 + 12, list.getAdapter().getItemCount());
        list.scrollBy(0, 100_000); // down to 张老师's and 李博士's rows, with their intro
        host.settle();
        ((BGARefreshLayout) niuRen.getView().findViewById(R.id.rl_recyclerview_refresh)).beginRefreshing(); // pull down
        list.scrollBy(0, -600); // and back up while the list reloads
        host.settle();
        // The refresh puts back the first page alone, dropping the two later rows, even though the
        // list was scrolled during the reload.
        assertEquals(1 + 10, list.getAdapter().getItemCount());

        // Lays the list out so the first ten rows have view holders to inspect.
        layout(list);
        for (int i = 1; i <= 10; i++) { // rows given again to answerers without an intro show none
            assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title3)).getText().toString());
        }
        // Tapping the first answerer row opens that answerer's star page.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(webUrl(main).matches("https://answers\\.example/#/star/n\\d\\?token=" + UserInfo.getUserInfo().getToken()));
    }

    // ---- M11: Discover › 原创 ----

    @Test
    public void worksByCategoryOpenTheDetailScreenForTheirType() {
        Activity main = host.launch();
        // The category strip lists four fixed categories in this order.
        RadioGroup strip = main.findViewById(R.id.xinwen_radiogroup);
        String[] tabs = {"推荐", "教育", "生活", "科技"};
        assertEquals(tabs.length, strip.getChildCount());
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], ((RadioButton) strip.getChildAt(i)).getText().toString());

        strip.getChildAt(2).performClick(); // 生活, newest first: w2 (005) then w5 (001)
        host.settle();
        // Each category has its own works fragment, found by its square argument.
        RecyclerView life = works(main, "生活").getView().findViewById(R.id.data);
        layout(life);
        assertEquals(2, life.getAdapter().getItemCount());
        // Row 1 has type 001 and opens NewItemActivity; row 0 has type 005 and opens ItemActivity
        // with the work's id, type, title and praise count.
        life.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(NewItemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        life.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("w2", item.getStringExtra("workId"));
        assertEquals("005", item.getStringExtra("workType"));
        assertEquals("周末的旅行", item.getStringExtra("title"));
        assertEquals("3", item.getStringExtra("praiseNum"));
    }

    @Test
    public void worksPagingStopsAtTheLastPage() {
        synchronized (host.server().state()) {
            for (int i = 0; i < 20; i++) {
                // Twenty works of type 001 in the last category; with the one the server already
                // has there the category holds 21.
                State.Work w = new State.Work();
                w.id = "t" + i;
                w.title = "作品" + i;
                w.workType = "001";
                w.workClass = "科技";
                // Written under the lock on State, like every change to it in these tests.
                host.server().state().works.put(w.id, w);
            }
        }
        Activity main = host.launch();
        ((RadioGroup) main.findViewById(R.id.xinwen_radiogroup)).getChildAt(3).performClick();
        host.settle();
        YuanChuangItemFragment tech = works(main, "科技");
        RecyclerView grid = tech.getView().findViewById(R.id.data);
        // Only the first page of ten is shown once the category opens.
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100_000); // to the bottom: the next page loads
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100_000); // at the bottom again while it loads: nothing more is asked
        host.settle();
        // Twenty and not thirty: the second bottom scroll while the load runs asks for nothing.
        assertEquals(20, grid.getAdapter().getItemCount());
        System.setProperty("kachang.server", "http://127.0.0.1:1"); // the network drops for one load-more
        // As in the expert list, this load fails with the server property on an unreachable port,
        // and must not skip a page.
        tech.onBGARefreshLayoutBeginLoadingMore(null);
        host.settle();
        System.setProperty("kachang.server", host.server().baseUrl());
        Set<String> ids = new HashSet<>();
        // The third page holds the last work and the fourth is empty, so the total stops at 21.
        for (int i = 0; i < 2; i++) {
            tech.onBGARefreshLayoutBeginLoadingMore(null);
            host.settle();
        }
        assertEquals(21, grid.getAdapter().getItemCount());
        layout(grid);
        // Each row's tag holds its work bean; 21 distinct ids prove no page was added twice.
        for (int i = 0; i < 21; i++) ids.add(((com.zalterix.sdk.xuanke.bean.SquareListBean.OneData.TwoData.ThreeData)
                grid.findViewHolderForAdapterPosition(i).itemView.getTag()).getId());
        assertEquals(21, ids.size());
    }

    // ---- helpers ----

    private void setUpdate(int versionCode) {
        // Sets the build number the server reports to the update check, under the State lock.
        synchronized (host.server().state()) {
            host.server().state().update.versionCode = versionCode;
        }
    }

    /**
     * Reads versionCode of the app's own package; a NameNotFoundException cannot be handled here,
     * so it becomes an IllegalStateException.
     */
    private static int appBuild() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds an audited answerer (type 2, isAudit 1) with an empty intro; a null banner gives the
     * user no banner. The caller must hold the lock on State, since this method takes none.
     */
    private void addAnswerer(String id, String banner) {
        State.User u = new State.User();
        u.userId = id;
        u.fullName = "答主" + id;
        u.title = "讲师";
        u.intro = "";
        u.type = 2;
        u.isAudit = 1;
        u.starBanner = banner;
        u.createTime = System.currentTimeMillis();
        host.server().state().users.put(id, u);
    }

    /**
     * Searches every fragment, child managers included, for the expert page and fails the test if
     * none exists.
     */
    private static NiuRenFragment niuRen(Activity main) {
        for (Fragment f : pages(((MainActivity) main).getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof NiuRenFragment) return (NiuRenFragment) f;
        }
        throw new AssertionError("no 牛人 page");
    }

    /**
     * Matches a works fragment by its square argument, which holds the category name shown on the
     * strip.
     */
    private static YuanChuangItemFragment works(Activity main, String square) {
        for (Fragment f : pages(((MainActivity) main).getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof YuanChuangItemFragment && square.equals(f.getArguments().getString("square"))) return (YuanChuangItemFragment) f;
        }
        throw new AssertionError("no works page " + square);
    }

    /** The manager's fragments and, depth first, those of their child managers. */
    private static List<Fragment> pages(FragmentManager fm, List<Fragment> into) {
        // Pre-order walk: each fragment is added before the fragments of its own child manager.
        for (Fragment f : fm.getFragments()) {
            into.add(f);
            pages(f.getChildFragmentManager(), into);
        }
        return into;
    }

    private void menuOption(Activity main, int option) {
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        // The plus tab opens a popup; its latest instance comes from the application shadow and
        // must be showing before the option is clicked.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(option).performClick();
    }

    private static String webUrl(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started screen once.
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra(BaseWebViewActivity.key_url);
    }

    private static void layout(RecyclerView rv) {
        // Exact specs of 480 by 4000 pixels let the list lay out and bind its rows, so
        // findViewHolderForAdapterPosition finds holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
    }

    /** The update check answers from its own thread: wait up to 5 s for a dialog. */
    private static AlertDialog awaitDialog() {
        // 100 rounds of idling plus a 50 ms sleep, about five seconds, before giving up with null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = shown(AlertDialog.class);
            if (d != null) return d;
            sleep(50);
        }
        return null;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        // Walks every dialog shown so far and keeps the last one of the type that is still
        // showing, so a dismissed dialog is never returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        }
        return found;
    }

    private static void sleep(long ms) {
        try {
            // Interruption is rethrown unchecked so callers need not declare it.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
