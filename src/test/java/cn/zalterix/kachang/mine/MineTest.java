/*
 * Exercises the profile tab and the screens it leads to: display and refresh of the profile,
 * profile editing with an avatar upload, the user's works by class, class management, local
 * drafts, and settings with logout and cache clearing. Each test starts an AppHost; most log in as
 * u1 and reach the tab by launching the main activity and clicking the last bottom-bar child.
 * Server data lives in a shared State that tests change and read under a lock on it, and
 * host.settle is called so pending loads finish before widgets, toasts or started intents are
 * checked. A screen opened for a result is followed by peeking its intent first and later passing
 * its result code back with receiveResult.
 */
package cn.zalterix.kachang.mine;

import com.zalterix.sdk.photoviewer.FakeAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalterix.sdk.photoviewer.PhotoSelectActivity;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.activity.AddNewActivity;
import com.zalterix.sdk.xuanke.activity.ItemActivity;
import com.zalterix.sdk.xuanke.activity.NewItemActivity;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalterix.kachang.AppHost;
import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.LoginPhoneBindActivity;
import cn.zalterix.kachang.common.activity.ui.WelcomeActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.view.TabPageIndicator;
import cn.zalterix.kachang.mine.activity.MineAboutUsActivity;
import cn.zalterix.kachang.mine.activity.MineEditeActivity;
import cn.zalterix.kachang.mine.activity.MineManageClassActivity;
import cn.zalterix.kachang.mine.activity.MineManageEditeClassActivity;
import cn.zalterix.kachang.mine.activity.MineSettingActivity;
import cn.zalterix.kachang.mine.activity.MineWorksActivity;
import cn.zalterix.kachang.mine.fragment.MineFragment;
import cn.zalterix.kachang.mine.fragment.MineWorksFragment;
import stubserver.State;

/** The 我的 tab and the screens it opens (jobs M21 to M26), from the start, logged in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * The running app and its server, made fresh in start and stopped in stop.
     */
    private AppHost host;

    @Before
    public void start() {
        host = AppHost.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in as u1 (小明), starts the app and opens its 我的 tab. */
    private MineFragment mineTab() {
        // Login comes before the launch so the main activity starts as u1.
        host.loginAs("u1");
        return startOnMineTab();
    }

    private MineFragment startOnMineTab() {
        Activity main = host.launch();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        // Only the activity's top-level fragments are searched; the tab's fragment is expected
        // among them.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no 我的 tab");
    }

    private Activity open(MineFragment mine, int entry) {
        // Clicks the entry on the tab and returns the screen that host.next reports for the tab's
        // activity.
        mine.getView().findViewById(entry).performClick();
        return host.next(mine.getActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a list out so that its rows exist, and taps row i. */
    private static void tapRow(RecyclerView list, int i) {
        // Exact 600 by 3000 specs let the list lay out and bind its rows, so a holder exists for
        // row i before it is tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private static State.Work work(String id, String title) {
        // A work owned by u1 of type 001 with createTime 1, so later works sort ahead of it; the
        // caller puts it into State.
        State.Work w = new State.Work();
        w.id = id;
        w.ownerId = "u1";
        w.title = title;
        w.workType = "001";
        w.createTime = 1;
        return w;
    }

    private State state() {
        // The server's shared State; hold its lock while reading or changing it.
        return host.server().state();
    }

    @Test
    public void mineTabShowsTheStoredUserRefreshesAndOpensItsEntries() {
        synchronized (state()) {
            // With no title the user has no intro, so the tab shows its intro placeholder text.
            state().user("u1").title = null;
        }
        host.loginAs("u1");
        UserInfo.userInfo = null; // the app started again: the user is read back from storage
        // startOnMineTab rather than mineTab, since login has already run.
        MineFragment mine = startOnMineTab();
        Activity main = mine.getActivity();
        View v = mine.getView();
        assertEquals("小明", text(v, R.id.tv_kc_mine_name));
        assertEquals("一句话自我介绍", text(v, R.id.tv_kc_mine_intro));

        String token = UserInfo.getUserInfo().getToken();
        // The card entry opens the web screen with a URL that ends with the user's token.
        v.findViewById(R.id.kc_mine_item_card).performClick();
        assertEquals("https://zhida.example/#/card/create?token=" + token,
                shadowOf(main).getNextStartedActivity().getStringExtra(CommonWebViewActivity.key_url));

        synchronized (state()) {
            // Only the server copy changes; the name on screen follows only after the pull-down
            // refresh below.
            state().user("u1").fullName = "小明同学";
        }
        ((BGARefreshLayout) v.findViewById(R.id.refreshLayout)).beginRefreshing();
        // Waits for the reloaded user before the name is checked.
        host.settle();
        assertEquals("小明同学", text(v, R.id.tv_kc_mine_name));
        v.findViewById(R.id.kc_mine_item_ketang).performClick();
        assertEquals("https://zhida.example/#/my/class?token=" + token,
                shadowOf(main).getNextStartedActivity().getStringExtra(CommonWebViewActivity.key_url));

        // 草稿 (as 作品) needs a bound mobile: without one it offers binding
        UserInfo.getUserInfo().setMobile(null);
        // Without a mobile the drafts entry shows a confirm dialog; confirming opens the binding
        // screen.
        v.findViewById(R.id.kc_mine_item_works_local).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(LoginPhoneBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileUploadsTheCroppedAvatarAndSavesNameAndIntro() throws Exception {
        // A real 400x300 PNG on disk, so the crop and upload have pixels to read; the album lists
        // this one file.
        File picture = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FakeAlbum.show(400, 300, picture.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        synchronized (state()) {
            state().user("u1").title = null; // no intro yet
        }
        MineFragment mine = mineTab();
        MineEditeActivity edit = (MineEditeActivity) open(mine, R.id.im_kc_mine_modify_self);
        assertEquals("小明", text(edit, R.id.tv_mine_name));
        // Counters show length over limit: two characters of 15 for the name, and 0 of 20 as there
        // is no intro.
        assertEquals("2/15", text(edit, R.id.nameNumber));
        assertEquals("0/20", text(edit, R.id.selfInfoNumber));

        // avatar: from the album, cropped to 250x250 and uploaded; the user is then reloaded
        edit.findViewById(R.id.re_mine_head).performClick();
        // Item 1 of the avatar dialog is the album choice; the picker it starts is built from the
        // application's next started intent.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        GridView album = (GridView) picker.findViewById(R.id.photoviewer_grid);
        // The album loads off the main thread, so this polls up to 500 times at 10 ms for its
        // first entry.
        for (int i = 0; i < 500 && album.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picking the photo crops and uploads it; settle waits for the upload and the reload of
        // the user.
        album.performItemClick(null, 0, 0);
        host.settle();
        String avatar;
        synchronized (state()) {
            avatar = state().user("u1").imageUrl;
            // The stored image URL must differ from the default avatar, and the uploaded file,
            // looked up by the part after the files prefix, decodes 250 pixels wide.
            assertFalse(avatar.equals("/files/avatar-default"));
            byte[] sent = state().files.get(avatar.substring("/files/".length())).bytes;
            assertEquals(250, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        }
        // The local user picks up the new URL too.
        assertTrue(UserInfo.getUserInfo().getImageUrl().endsWith(avatar));

        // blank values are refused
        EditText name = (EditText) edit.findViewById(R.id.tv_mine_name);
        EditText intro = (EditText) edit.findViewById(R.id.tv_mine_intro);
        name.setText("小明同学");
        // Four characters now, so the counter reads 4/15.
        assertEquals("4/15", text(edit, R.id.nameNumber));
        intro.setText("   ");
        // A whitespace-only intro counts as blank, so saving only shows the error toast.
        edit.findViewById(R.id.title_right_text).performClick();
        assertEquals("自我介绍不能为空字符", ShadowToast.getTextOfLatestToast());
        intro.setText("爱物理");
        // Three characters: 3/20.
        assertEquals("3/20", text(edit, R.id.selfInfoNumber));
        edit.findViewById(R.id.title_right_text).performClick();
        host.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful save shows its toast, finishes the screen and writes both fields to the
        // server.
        assertTrue(edit.isFinishing());
        synchronized (state()) {
            assertEquals("小明同学", state().user("u1").fullName);
            assertEquals("爱物理", state().user("u1").title);
        }

        // back on 我的
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mine.getActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine.getActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明同学", text(mine.getView(), R.id.tv_kc_mine_name));
        assertEquals("爱物理", text(mine.getView(), R.id.tv_kc_mine_intro));
    }

    /** The page (works fragment) the pager holds for its current tab. */
    private static MineWorksFragment currentPage(MineWorksActivity works) {
        ViewPager pager = (ViewPager) works.findViewById(R.id.xinwen_viewpager);
        // startUpdate and finishUpdate bracket instantiateItem as the PagerAdapter contract
        // requires; for the current position it yields the page the pager already holds.
        pager.getAdapter().startUpdate(pager);
        MineWorksFragment page = (MineWorksFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return page;
    }

    private static RecyclerView currentGrid(MineWorksActivity works) {
        return (RecyclerView) currentPage(works).getView().findViewById(R.id.data);
    }

    private static List<String> tabs(MineWorksActivity works) {
        // The indicator's first child is the row of tab labels, one TextView per tab.
        ViewGroup row = (ViewGroup) ((TabPageIndicator) works.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) titles.add(((TextView) row.getChildAt(i)).getText().toString());
        return titles;
    }

    @Test
    public void myWorksShowsAllAndOneTabPerClassPagedAndTheClassPopupSwitchesTabs() {
        synchronized (state()) {
            // Nine more works of u1; with those the server already holds for u1 the first tab
            // reaches 13.
            for (int i = 0; i < 9; i++) state().works.put("m" + i, work("m" + i, "作品" + i));
        }
        MineFragment mine = mineTab();
        MineWorksActivity works = (MineWorksActivity) open(mine, R.id.kc_mine_item_works);
        // One tab for all works plus one per class of the user, a single class here.
        assertEquals(Arrays.asList("全部", "我的课件"), tabs(works));

        // 全部: 13 works of mine (public or not), 10 a page
        RecyclerView grid = currentGrid(works);
        assertEquals(10, grid.getAdapter().getItemCount());
        System.setProperty("kachang.server", "http://127.0.0.1:1"); // the network drops for one load-more
        // This load fails; the next one must still fetch the second page, giving 10 + 3 = 13.
        currentPage(works).onBGARefreshLayoutBeginLoadingMore(null);
        host.settle();
        System.setProperty("kachang.server", host.server().baseUrl());
        currentPage(works).onBGARefreshLayoutBeginLoadingMore(null);
        host.settle();
        assertEquals(13, grid.getAdapter().getItemCount());

        // the popup's class tag switches to that class's tab: my two works filed under 我的课件
        works.findViewById(R.id.m_class_label).performClick();
        // The class label opens a popup; tapping its first tag selects tab 1, closes the popup and
        // shows that class's two works.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
        host.settle();
        assertEquals(1, ((ViewPager) works.findViewById(R.id.xinwen_viewpager)).getCurrentItem());
        assertFalse(popup.isShowing());
        grid = currentGrid(works);
        assertEquals(2, grid.getAdapter().getItemCount());

        // a work opens its detail, editable as mine (w4 is newer than w1)
        tapRow(grid, 1);
        // Row 1 is the older w1; the detail screen gets the tag mine so it opens as the owner's.
        Intent detail = shadowOf(works).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("w1", detail.getStringExtra("workId"));
        assertEquals("mine", detail.getStringExtra("tag"));
    }

    @Test
    public void manageClassesAddRenameDeleteAndTheWorksTabsFollow() {
        MineFragment mine = mineTab();
        MineWorksActivity works = (MineWorksActivity) open(mine, R.id.kc_mine_item_works);
        works.findViewById(R.id.m_class_label).performClick();
        // The popup's admin label starts class management for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_admin_label).performClick();
        // Peeked, not taken, so host.next can still open the screen; the intent is kept to return
        // the result later.
        Intent manageIntent = shadowOf(works).peekNextStartedActivityForResult().intent;
        MineManageClassActivity manage = (MineManageClassActivity) host.next(works);
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.data);
        // One class to begin with.
        assertEquals(1, list.getAdapter().getItemCount());

        // add
        manage.findViewById(R.id.title_right_icon).performClick();
        // Same pattern: keep the edit screen's request intent for receiveResult.
        Intent editIntent = shadowOf(manage).peekNextStartedActivityForResult().intent;
        MineManageEditeClassActivity edit = (MineManageEditeClassActivity) host.next(manage);
        ((EditText) edit.findViewById(R.id.et_mine_class)).setText("物理");
        edit.findViewById(R.id.title_right_text).performClick();
        host.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The edit screen's result code is passed back by hand; the list then reloads to two
        // classes.
        shadowOf(manage).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        host.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        synchronized (state()) {
            // Files w2 under the new class directly on the server, so that class's tab will hold
            // one work.
            state().works.get("w2").myWorkClass = "物理"; // a work filed under it
        }

        // rename the new class (second row)
        tapRow(list, 1);
        // Row 1 is the new class; its edit screen opens with the name filled in.
        editIntent = shadowOf(manage).peekNextStartedActivityForResult().intent;
        edit = (MineManageEditeClassActivity) host.next(manage);
        assertEquals("物理", text(edit, R.id.et_mine_class));
        ((EditText) edit.findViewById(R.id.et_mine_class)).setText("高一物理");
        edit.findViewById(R.id.title_right_text).performClick();
        host.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(manage).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        host.settle();
        // The renamed row shows the new name once its result returns.
        assertEquals("高一物理", text(list.getChildAt(1), R.id.tag_name));

        // the works screen follows: one tab per class, the renamed class's page holds its work
        shadowOf(works).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
        // Returning the management screen's result rebuilds the tabs: all works, the original
        // class and the renamed one.
        host.settle();
        assertEquals(Arrays.asList("全部", "我的课件", "高一物理"), tabs(works));
        ((ViewPager) works.findViewById(R.id.xinwen_viewpager)).setCurrentItem(2);
        host.settle();
        // Page 2 belongs to the renamed class and holds w2 alone.
        assertEquals(1, currentGrid(works).getAdapter().getItemCount());

        // delete the first class: its works keep no class
        tapRow(list, 0);
        // Row 0 is the original class; the edit screen's delete icon removes it.
        editIntent = shadowOf(manage).peekNextStartedActivityForResult().intent;
        edit = (MineManageEditeClassActivity) host.next(manage);
        edit.findViewById(R.id.title_right_icon).performClick();
        host.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        shadowOf(manage).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        host.settle();
        // One class remains in the management list.
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(works).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
        host.settle();
        // After the result the deleted class's tab is gone, and the page shown still holds one
        // work.
        assertEquals(Arrays.asList("全部", "高一物理"), tabs(works));
        assertEquals(1, currentGrid(works).getAdapter().getItemCount());
        synchronized (state()) {
            // The work filed under the deleted class has no class on the server.
            assertEquals(null, state().works.get("w1").myWorkClass);
        }
    }

    @Test
    public void classNamesTakeAtMost15CharactersAndNoPunctuationOrEmoji() {
        host.loginAs("u1");
        MineManageEditeClassActivity edit = Robolectric.buildActivity(MineManageEditeClassActivity.class).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.et_mine_class);
        name.setText("物理课");
        // An append with a full-width comma is rejected whole, leaving the text unchanged, and
        // shows the illegal-character toast.
        name.getText().append("，高一");
        assertEquals("物理课", name.getText().toString());
        assertEquals("请勿输入非法字符", ShadowToast.getTextOfLatestToast());
        // An ASCII punctuation mark and an emoji surrogate pair are refused the same way, even
        // with a letter before the mark.
        name.getText().append("a!");
        name.getText().append("\uD83D\uDE00");
        assertEquals("物理课", name.getText().toString());
        // Ten ideographs plus six letters make 16 characters; the limit keeps the first 15,
        // dropping the final f.
        name.setText("一二三四五六七八九十abcdef");
        assertEquals("一二三四五六七八九十abcde", name.getText().toString());
    }

    @Test
    public void draftsReopenTheirEditorOtherWorksTheirDetail() {
        SquareListBean.OneData.TwoData.ThreeData article = new SquareListBean.OneData.TwoData.ThreeData();
        article.setTitle("未写完的课件");
        // One draft of type 004 and one of type 001 are stored locally; save returns the id the
        // editor later receives.
        article.setWorkType("004");
        String articleId = SharedpreferenceLocal.save(RuntimeEnvironment.getApplication(), article, "{}");
        SquareListBean.OneData.TwoData.ThreeData page = new SquareListBean.OneData.TwoData.ThreeData();
        page.setTitle("网页");
        page.setWorkType("001");
        SharedpreferenceLocal.save(RuntimeEnvironment.getApplication(), page, "{}");

        Activity drafts = open(mineTab(), R.id.kc_mine_item_works_local);
        RecyclerView grid = (RecyclerView) drafts.findViewById(R.id.data);
        // Both drafts are listed; the one saved last, of type 001, comes first and opens
        // NewItemActivity.
        assertEquals(2, grid.getAdapter().getItemCount());
        tapRow(grid, 0);
        Intent opened = shadowOf(drafts).getNextStartedActivity();
        assertEquals(NewItemActivity.class.getName(), opened.getComponent().getClassName());
        // The type 004 draft reopens AddNewActivity with islocal "0" and its saved id.
        tapRow(grid, 1);
        opened = shadowOf(drafts).getNextStartedActivity();
        assertEquals(AddNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("0", opened.getStringExtra("islocal"));
        assertEquals(articleId, opened.getStringExtra("workId"));
    }

    @Test
    public void settingsOffersBindingWhenUnboundOpensAboutAndLogsOut() {
        synchronized (state()) {
            // With no mobile on the server, settings show the number as unbound and the bind row
            // opens the binding screen.
            state().user("u1").mobile = null;
        }
        MineFragment mine = mineTab();
        Activity main = mine.getActivity();
        Activity settings = open(mine, R.id.kc_mine_item_setting);
        assertEquals("未绑定", text(settings, R.id.tv_bind_phone_num));
        settings.findViewById(R.id.re_bind_phone).performClick();
        assertEquals(LoginPhoneBindActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.re_about).performClick();
        assertEquals(MineAboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logout asks for confirmation; confirming clears the login, finishes both the settings
        // and main activities, and starts the welcome screen.
        settings.findViewById(R.id.btn_mine_exite_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertFalse(UserInfo.getUserInfo().isLogin());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        Activity welcome = host.next(settings);
        assertTrue(welcome instanceof WelcomeActivity);
    }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        host.loginAs("u1");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // One 1536-byte file under cache/img; the shown size adds the image cache's 30-byte
        // journal: 1566 / 1024 is about 1.53 KB.
        new File(cache, "img").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img/a.jpg"))) {
            out.write(new byte[1536]);
        }
        // Built directly after login rather than through the tab; the settings screen shows u1's
        // bound mobile.
        Activity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        assertEquals("13900000001", text(settings, R.id.tv_bind_phone_num));
        assertEquals("1.53KB", text(settings, R.id.tv_cache_size)); // and the image cache's 30-byte journal
        // Clearing deletes the file and the size then reads 0B.
        settings.findViewById(R.id.re_clear_cache).performClick();
        assertEquals("0B", text(settings, R.id.tv_cache_size));
        assertFalse(new File(cache, "img/a.jpg").exists());
    }
}
