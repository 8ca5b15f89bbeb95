/*
 * Runs the module's activities end to end against a stub server that AppHost starts before each
 * test and stops after it. Tests open screens, type into fields by id and click, then call
 * host.settle so that the replies arrive before they assert. They assert on toasts, views, started
 * intents, the static AppContext fields or the server's State. State is read under its own monitor
 * because the server works on other threads. tearDown resets AppContext.flag and the drafts'
 * store, which are static and would otherwise carry over into the next test.
 */
package com.zalterix.sdk.xuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.PhotoPreviewActivity;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.xuanke.activity.ConcernXuanke;
import com.zalterix.sdk.xuanke.activity.GetPasswordAgainActivity;
import com.zalterix.sdk.xuanke.activity.InfomationActivity;
import com.zalterix.sdk.xuanke.activity.LoginActivity;
import com.zalterix.sdk.xuanke.activity.MainActivity;
import com.zalterix.sdk.xuanke.activity.ModifyPasswordActivity;
import com.zalterix.sdk.xuanke.activity.NickNameActivity;
import com.zalterix.sdk.xuanke.activity.RegistActivity;
import com.zalterix.sdk.xuanke.activity.SearchActivity;
import com.zalterix.sdk.xuanke.activity.SearchResultActivity;
import com.zalterix.sdk.xuanke.activity.SettingActivity;
import com.zalterix.sdk.xuanke.activity.SignActivity;
import com.zalterix.sdk.xuanke.activity.SmsLoginActivity;
import com.zalterix.sdk.xuanke.activity.VoiceBroadcastActivity;
import com.zalterix.sdk.xuanke.activity.WebActivity;
import com.zalterix.sdk.xuanke.activity.WelcomeActivity;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;
import com.zalterix.sdk.xuanke.utils.Utils;
import com.zalterix.sdk.xuanke.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.zalterix.kachang.AppHost;
import cn.zalterix.kachang.common.activity.ui.ThirdLoginActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.State;

/**
 * The xuanke module's own start (its application, splash and home), its account screens and its
 * search, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class XuankeStartTest {
	private static final String PHONE = "13900000001"; // 小明 (u1), password 123456
	/**
	 * Has no account at the start, so registration by SMS can create one for it.
	 */
	private static final String NEW_PHONE = "13700000007";

	/**
	 * Gives each test a fresh directory, deleted afterwards, for the draft cover path and the
	 * avatar file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AppHost host;

	@Before
	public void setUp() {
		// A new host per test, so every test starts from the same server state.
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
		// Tests set the flag to 1 or expect logout to leave 2; it is static, so it goes back to 0
		// here.
		AppContext.flag = 0;
		ShareedPreferenceTool.destroy(); // the drafts' store, bound to this test's application
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the screen is fully shown
		// before the caller touches it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> cls) {
		T a = open(cls, new Intent());
		// Lets the requests a screen sends while starting finish before the test inspects it.
		host.settle();
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		// Settles after the click so that any request the click starts is answered before the next
		// assertion.
		a.findViewById(id).performClick();
		host.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private State.User user(String mobile) {
		// The server changes State on its own threads, so this class reads it only while holding
		// its monitor.
		synchronized (host.server().state()) {
			return host.server().state().userByMobile(mobile);
		}
	}

	private String captcha(String mobile) {
		synchronized (host.server().state()) {
			// Null when no code was sent to that number; registerRefusesAnExistingNumber relies on
			// this.
			return host.server().state().captchaFor(mobile);
		}
	}

	/** The text of the latest ToastUtil (HUD) toast. */
	private static String hud() {
		// ToastUtil draws a custom view, so its text is read from the message field; tests of
		// plain toasts use getTextOfLatestToast instead.
		return text(ShadowToast.getLatestToast().getView(), com.zalterix.sdk.ui.R.id.message);
	}

	private static String md5(String s) {
		return CryptoUtil.encryptMd5(s);
	}

	/** Signs 小明 in as the login screens do: the /user/login reply kept in AppContext.loginBean. */
	private void signIn() throws Exception {
		// Sends the MD5 of the plain password, the same form the tests compare with passwordMd5 in
		// the server's state.
		Request request = new Request.Builder()
				.url(host.server().baseUrl() + "/user/login?userName=" + PHONE + "&passWord=" + md5("123456")).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			// Skips the login screens, so only loginBean is set; the flag and the saved login
			// preferences stay unchanged.
			AppContext.loginBean = HttpJsonCommonParser.getResponse(response.body().string(), LoginBean.class);
		}
	}

	private static SharedPreferences loginPrefs(Context c) {
		// The login screens read and write this file; tests seed username and password here to
		// imitate a remembered account.
		return c.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/** Polls (idling the main looper) until the value is non-null: for work on threads other than OkHttp's. */
	private static <T> T await(Callable<T> until) throws Exception {
		// At most 400 tries 25 ms apart, about ten seconds, before the test fails.
		for (int i = 0; i < 400; i++) {
			// Idles the main looper each round so that callbacks posted from worker threads run
			// and can produce the value.
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.call();
			if (value != null) return value;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private static Fragment fragment(FragmentActivity a, String tag) {
		// Null when no fragment has that tag, so a caller's getView fails at once.
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	// ---- rules ----

	@Test
	public void phoneNumberIsEmptyInvalidOrValid() {
		// "1234" is too short and gives 1; the empty string and the valid number give 0 and 2.
		assertEquals(0, Utils.isPhoneNumValid(""));
		assertEquals(1, Utils.isPhoneNumValid("1234"));
		assertEquals(2, Utils.isPhoneNumValid(PHONE));
	}

	@Test
	public void registerRefusesAnExistingNumber() {
		RegistActivity a = open(RegistActivity.class);
		type(a, R.id.tip, PHONE);
		click(a, R.id.get);
		assertEquals("该手机号已注册", hud());
		// No code is stored for the number, so the refusal came before any code was sent.
		assertNull(captcha(PHONE));
	}

	@Test
	public void resetRefusesMismatchedPasswords() {
		GetPasswordAgainActivity a = open(GetPasswordAgainActivity.class);
		type(a, R.id.tip, PHONE);
		type(a, R.id.input_editText1, "123456");
		type(a, R.id.password, "abcdef");
		type(a, R.id.ensurepwd, "abcdeg");
		click(a, R.id.inputNext);
		assertEquals("密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		// On a mismatch the password field is cleared and the screen stays open.
		assertEquals("", text(a.getWindow().getDecorView(), R.id.password));
		assertFalse(a.isFinishing());
	}

	// ---- X10: silent re-login ----

	@Test
	public void splashSignsInAgainWithTheSavedAccount() { // the splash then opening home: StartAppTest#module
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the splash finds the saved account as soon as it starts.
		loginPrefs(app).edit().putString("username", PHONE).putString("password", "123456").commit();
		open(WelcomeActivity.class);
		host.settle(); // getOneInfo follows the login reply
		assertNotNull(AppContext.loginBean.getData().getResult().getToken());
		assertEquals("小明", AppContext.userInfoBean.getData().getResult().getNickName());
	}

	// ---- X13: home (square, me page, create menu) ----

	@Test
	public void homeShowsTheSignedOutMePageAndTheCreateMenu() { // 广场: StartAppTest#module
		MainActivity main = open(MainActivity.class);
		click(main, R.id.rl_me);
		View me = fragment(main, "mine").getView();
		RecyclerView list = (RecyclerView) me.findViewById(R.id.rv_recyclerview_data);
		// measure(0, 0) is an unspecified measure; together with a layout pass it makes the list
		// bind its header, so the name and remark views exist to be read.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		assertEquals("炫课用户", text(me, R.id.name));
		assertEquals("未登录", text(me, R.id.remark));
		assertEquals(View.VISIBLE, me.findViewById(R.id.btn_login).getVisibility());
		assertEquals("登录/注册", text(me, R.id.btn_login));
		me.findViewById(R.id.btn_login).performClick();
		// getNextStartedActivity removes the intent it returns, so the later check sees only the
		// menu's launch.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(main, R.id.img_menu);
		// The create menu is a PopupWindow outside the activity's view tree, so it is found
		// through the application's shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.layout_4).performClick();
		assertEquals(VoiceBroadcastActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mePageReloadsAfterSignInWithTheProfileThenDraftsAndMyWorks() throws Exception {
		// A local draft saved before MainActivity starts, so the me page lists it once the user is
		// signed in.
		SquareListBean.OneData.TwoData.ThreeData draft = new SquareListBean.OneData.TwoData.ThreeData();
		draft.setTitle("草稿");
		// Nothing is written at this path; the draft only records it.
		draft.setThumbnailUrl(tmp.getRoot() + "/cover.jpg");
		SharedpreferenceLocal.save(RuntimeEnvironment.getApplication(), draft, "{}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		host.settle();
		click(controller.get(), R.id.rl_me);

		signIn();
		AppContext.flag = 1; // as the login screens leave it
		// Pausing and resuming makes the page reload with the flag and loginBean now set, as
		// coming back from a login screen would.
		controller.pause().resume();
		host.settle();
		View me = fragment(controller.get(), "mine").getView();
		RecyclerView works = (RecyclerView) me.findViewById(R.id.rv_recyclerview_data);
		assertEquals(1 + 1 + 4, works.getAdapter().getItemCount()); // the header, the draft, then 小明's works
		// The same measure and layout as in the signed-out test, so that the header views are
		// bound before they are read.
		works.measure(0, 0);
		works.layout(0, 0, 1080, 1920);
		assertEquals("小明", text(me, R.id.name));
		assertEquals("好好学习", text(me, R.id.remark));
		assertEquals("4", text(me, R.id.workCount_tv));
		assertEquals(View.GONE, me.findViewById(R.id.btn_login).getVisibility());
	}

	// ---- M29 / M30: account and password ----

	@Test
	public void passwordLoginRefusesAWrongPasswordThenSignsInAndRemembersTheAccount() {
		LoginActivity a = open(LoginActivity.class);
		assertTrue(a.findViewById(R.id.account).isShown() && a.findViewById(R.id.password).isShown()
				&& a.findViewById(R.id.login_btn_login).isShown());
		assertFalse(a.findViewById(R.id.kc_common_btn_login_weixin).isShown());
		type(a, R.id.account, PHONE);
		type(a, R.id.password, "654321");
		// The wrong password gets the server's refusal, and no session is stored.
		click(a, R.id.login_btn_login);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppContext.loginBean);

		type(a, R.id.password, "123456");
		// Ticking the keep box makes a successful sign-in save the password in the login
		// preferences, which the assertion below reads.
		click(a, R.id.login_cb_keep); // 记住密码
		click(a, R.id.login_btn_login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(AppContext.loginBean.getData().getResult().getToken());
		assertEquals("123456", loginPrefs(a).getString("password", null));
		assertTrue(a.isFinishing());
		// ShadowLog holds every log line written in this test; none of them may contain the
		// password hash that was sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the app is not debuggable
			assertFalse(item.tag + item.msg, (item.tag + item.msg).contains(md5("123456")));
		}
	}

	@Test
	public void secondLoginScreenSignsInWithTheRememberedAccount() {
		Context app = RuntimeEnvironment.getApplication();
		// With cb_checked set and saved credentials, the screen signs in by itself at start, with
		// nothing typed.
		loginPrefs(app).edit().putBoolean("cb_checked", true).putString("username", PHONE).putString("password", "123456").commit();
		ThirdLoginActivity a = open(ThirdLoginActivity.class);
		assertNotNull(AppContext.loginBean.getData().getResult().getToken());
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsLoginSignsInWithTheTextedCode() {
		SmsLoginActivity a = open(SmsLoginActivity.class);
		type(a, R.id.sms_login_phone, PHONE);
		click(a, R.id.sms_login_get_code);
		assertFalse(a.findViewById(R.id.sms_login_get_code).isEnabled()); // counting down
		// The code is read from the server's state, as if from the text message.
		type(a, R.id.sms_login_code, captcha(PHONE));
		click(a, R.id.sms_login_btn);
		assertNotNull(AppContext.loginBean.getData().getResult().getToken());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backFromASecondScreenLeavesTheFirstAsTheCurrentOne() {
		// Both screens are created, shown and then paused; the calls below imitate going back from
		// the second to the first.
		ActivityController<SmsLoginActivity> first = Robolectric.buildActivity(SmsLoginActivity.class).setup().pause();
		ActivityController<SmsLoginActivity> second = Robolectric.buildActivity(SmsLoginActivity.class).setup().pause();
		first.restart().resume(); // the back key: the first resumes before the second is destroyed
		second.stop().destroy();
		// currentActivity must follow the first screen's resume and must not be cleared when the
		// second is destroyed afterwards.
		assertEquals(first.get(), AppContext.currentActivity);
	}

	// ---- X11 / X12 / change password ----

	@Test
	public void registerBySmsCreatesTheAccount() {
		RegistActivity a = open(RegistActivity.class);
		type(a, R.id.tip, NEW_PHONE);
		click(a, R.id.get);
		// As soon as the code is sent, the button's label turns into a 60-second countdown.
		assertEquals("重新发送(60)", text(a.getWindow().getDecorView(), R.id.get));
		type(a, R.id.input_editText1, captcha(NEW_PHONE));
		type(a, R.id.password, "secret1");
		click(a, R.id.inputNext);
		assertEquals("注册成功", hud());
		// The server stores the MD5 of the new password, not the plain text.
		assertEquals(md5("secret1"), user(NEW_PHONE).passwordMd5);
		assertTrue(a.isFinishing());

		// The screen has finished, but the protocol link still starts its activity; the check
		// covers only the launch intent.
		a.findViewById(R.id.register_proto).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordBySms() {
		GetPasswordAgainActivity a = open(GetPasswordAgainActivity.class);
		type(a, R.id.tip, PHONE);
		click(a, R.id.get);
		// A wrong code is refused; the screen stays open and keeps the typed passwords, so only
		// the code is typed again below.
		type(a, R.id.input_editText1, "000");
		type(a, R.id.password, "newpass");
		type(a, R.id.ensurepwd, "newpass");
		click(a, R.id.inputNext);
		assertEquals("验证码错误", hud());
		assertFalse(a.isFinishing());
		type(a, R.id.input_editText1, captcha(PHONE));
		click(a, R.id.inputNext);
		assertEquals(md5("newpass"), user(PHONE).passwordMd5);
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		// A password change needs a signed-in session, so signIn supplies the token.
		signIn();
		ModifyPasswordActivity a = open(ModifyPasswordActivity.class);
		type(a, R.id.modify_pwd_old, "123456");
		type(a, R.id.modify_pwd_new, "654321");
		type(a, R.id.modify_pwd_again, "654321");
		click(a, R.id.modify_pwd_sure);
		assertEquals(md5("654321"), user(PHONE).passwordMd5);
		assertTrue(a.isFinishing());
	}

	// ---- X14: settings and profile ----

	@Test
	public void settingsShowTheProfileAndSaveNicknameAndSignature() throws Exception {
		signIn();
		SettingActivity settings = open(SettingActivity.class);
		assertEquals("小明", text(settings.getWindow().getDecorView(), R.id.tv_name));
		click(settings, R.id.user_info);
		assertEquals(InfomationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, R.id.concern_xuanke);
		assertEquals(ConcernXuanke.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// The nickname and signature screens get the current value through an extra. On confirm
		// each sends the new value to the server, and the nickname screen also returns it in its
		// result intent.
		NickNameActivity nick = open(NickNameActivity.class, new Intent().putExtra("nickname", "小明"));
		type(nick, R.id.nickname_content_editText, "大明");
		click(nick, R.id.sure_nickname);
		assertEquals("大明", shadowOf(nick).getResultIntent().getStringExtra("nickname"));
		SignActivity sign = open(SignActivity.class, new Intent().putExtra("sign", "好好学习"));
		type(sign, R.id.nickname_content_editText, "天天向上");
		click(sign, R.id.sure_nickname);
		// Both reads happen under one hold of the monitor so they see one state; user takes the
		// same monitor again, which Java allows.
		synchronized (host.server().state()) {
			assertEquals("大明", user(PHONE).fullName);
			assertEquals("天天向上", user(PHONE).selfSign);
		}
	}

	private InfomationActivity pickAvatar() throws Exception {
		// A real 40 by 40 PNG, so that the screen's compression has an image to decode.
		File photo = tmp.newFile("face.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		InfomationActivity info = open(InfomationActivity.class);
		click(info, R.id.icon_rl);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 从相册选择
		// The pending picker callback is kept in a private field of GalleryFinal; reading it by
		// reflection lets the test hand back the picked photo without any gallery screen.
		Field callback = GalleryFinal.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		PhotoInfo picked = new PhotoInfo();
		picked.setPhotoPath(photo.getAbsolutePath());
		((GalleryFinal.OnHanlderResultCallback) callback.get(GalleryFinal.getInstance()))
				.onHanlderSuccess(GalleryFinal.REQUEST_CODE_SINGLE, Collections.singletonList(picked));
		return info;
	}

	@Test
	public void avatarIsCompressedUploadedToMySpaceAndSavedAsLogo() throws Exception {
		signIn();
		pickAvatar();
		// The upload finishes on threads other than OkHttp's, so await polls and settles each
		// round until the stored image url points into the bucket path.
		String logo = await(() -> {
			host.settle();
			synchronized (host.server().state()) {
				String url = user(PHONE).imageUrl;
				return url != null && url.contains("/sample-bucket/works/") ? url : null;
			}
		});
		// The saved logo is a server url ending in a jpg under the user's id, although a png was
		// picked.
		assertTrue(logo, logo.startsWith(host.server().baseUrl()) && logo.endsWith("/u1/face.jpg"));
		assertEquals("头像上传完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avatarUploadRefusedForAnExpiredSessionClosesItsDialog() throws Exception {
		signIn();
		// A token the server does not know makes the upload fail.
		AppContext.loginBean.getData().getResult().setToken("expired");
		InfomationActivity info = pickAvatar();
		// Passes only once the loading dialog is gone; a dialog left open makes the await time
		// out.
		await(() -> {
			host.settle();
			return info.getLoadingDialog().isShowing() ? null : true;
		});
	}

	@Test
	public void photoViewerLoadsAnHttpsPicture() {
		PhotoPreviewActivity viewer = open(PhotoPreviewActivity.class,
				new Intent().putStringArrayListExtra("photoviewer_paths", new ArrayList<>(Collections.singletonList("https://img.example/1.jpg"))));
		ImageView page = (ImageView) ((ViewGroup) viewer.findViewById(R.id.photoviewer_pager)).getChildAt(0);
		// The loader's key for the view is the url followed by an underscore and a suffix, so only
		// the prefix is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(page).startsWith("https://img.example/1.jpg_"));
	}

	@Test
	public void logOutClearsTheSession() throws Exception {
		signIn();
		InfomationActivity info = open(InfomationActivity.class);
		// A saved username that logout must remove.
		loginPrefs(info).edit().putString("username", PHONE).commit();
		click(info, R.id.logout);
		assertNull(AppContext.loginBean);
		assertFalse(loginPrefs(info).contains("username"));
		// Logout leaves the static flag at 2.
		assertEquals(2, AppContext.flag);
		assertTrue(info.isFinishing());
	}

	// ---- X15: search ----

	@Test
	public void searchShowsHotTagsAndATagOpensItsResults() {
		MainActivity main = open(MainActivity.class); // 广场's search button
		click(main, R.id.square_search);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
		SearchActivity search = open(SearchActivity.class, opened);
		host.settle();
		TagFlowLayout tags = (TagFlowLayout) search.findViewById(R.id.id_flowlayout);
		// Three hot tags come from the server.
		assertEquals(3, tags.getChildCount());
		tags.getChildAt(0).performClick(); // 课件
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("课件", intent.getStringExtra("search_tag"));

		// Ten more public works whose titles contain the tag, so the first page is full and
		// loading more has something to add.
		synchronized (host.server().state()) {
			for (int i = 0; i < 10; i++) {
				State.Work w = new State.Work();
				w.id = "p" + i;
				w.ownerId = "u1";
				w.title = "课件" + i;
				w.thumbnailUrl = "/files/thumb-default";
				w.workUrl = "/works/" + w.id;
				host.server().state().works.put(w.id, w);
			}
		}
		SearchResultActivity results = open(SearchResultActivity.class, intent);
		host.settle();
		RecyclerView.Adapter<?> found = ((RecyclerView) results.findViewById(R.id.data)).getAdapter();
		assertEquals(10, found.getItemCount()); // a page of ten
		// Called directly with a null layout; the results screen is its own load-more delegate.
		results.onBGARefreshLayoutBeginLoadingMore(null);
		host.settle();
		assertEquals(11, found.getItemCount()); // then w1 (w4 is private)
	}

	@Test
	public void worksOfATagAreListedOrTheEmptyViewShown() {
		SearchActivity search = open(SearchActivity.class, new Intent().putExtra("flag", "tag").putExtra("tag", "旅行"));
		host.settle();
		assertEquals("旅行", text(search.getWindow().getDecorView(), R.id.tag_title));
		// One work already on the server carries this tag.
		assertEquals(1, ((RecyclerView) search.findViewById(R.id.data)).getAdapter().getItemCount());

		// An unknown tag shows the empty view in place of the list.
		search = open(SearchActivity.class, new Intent().putExtra("flag", "tag").putExtra("tag", "没有的标签"));
		host.settle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.null_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.data).getVisibility());
	}

	// ---- added: a rejected profile update, search paging ----

	@Test
	public void aSignatureOrNicknameTheServerRejectsIsNotReturnedAsSaved() throws Exception {
		signIn();
		synchronized (host.server().state()) { // the token expires
			// Removing the token from the server's table makes the next profile update fail with
			// an invalid-token reply.
			host.server().state().tokens.remove(AppContext.loginBean.getData().getResult().getToken());
		}
		SignActivity sign = open(SignActivity.class, new Intent().putExtra("sign", "好好学习"));
		type(sign, R.id.nickname_content_editText, "天天向上");
		click(sign, R.id.sure_nickname);
		assertEquals("Token is invalid", ShadowToast.getTextOfLatestToast());
		// The signature screen shows the server's message and stays open.
		assertFalse(sign.isFinishing());
		NickNameActivity nick = open(NickNameActivity.class, new Intent().putExtra("nickname", "小明"));
		type(nick, R.id.nickname_content_editText, "大明");
		click(nick, R.id.sure_nickname);
		assertFalse(nick.isFinishing());
		// user takes the monitor itself, so no outer lock is needed here.
		assertEquals("小明", user(PHONE).fullName);
	}

	/** Adds {@code n} public works whose title and keywords are {@code word}. */
	private static void addWorks(stubserver.Server server, String word, int n) {
		synchronized (server.state()) {
			for (int i = 0; i < n; i++) {
				State.Work w = new State.Work();
				w.id = word + i;
				w.ownerId = "u1";
				// Title and keywords share the word, so a search on either field matches.
				w.title = w.keywords = word;
				w.workUrl = "/works/" + w.id;
				w.thumbnailUrl = "/files/thumb-default";
				server.state().works.put(w.id, w);
			}
		}
	}

	private static com.zalterix.sdk.refreshlayout.BGARefreshLayout.BGARefreshLayoutDelegate shown(FragmentActivity a) {
		// The list lives in the fragment at R.id.fragment, which is also the refresh delegate;
		// tests call its callbacks directly instead of dragging.
		return (com.zalterix.sdk.refreshlayout.BGARefreshLayout.BGARefreshLayoutDelegate) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	@Test
	public void searchPullDownReloadsTheFirstPageAndLoadMoreAppendsTheNext() {
		// Twenty matches make two full pages of ten.
		addWorks(host.server(), "讲义", 20);
		SearchActivity search = open(SearchActivity.class, new Intent().putExtra("flag", "search"));
		host.settle();
		RecyclerView.Adapter<?> found = ((RecyclerView) search.findViewById(R.id.data)).getAdapter();
		shown(search).onBGARefreshLayoutBeginRefreshing(null);
		host.settle();
		assertEquals(10, found.getItemCount());
		shown(search).onBGARefreshLayoutBeginLoadingMore(null);
		host.settle();
		assertEquals(20, found.getItemCount());
		// A pull-down replaces the list with the first page again, so the count drops back to ten
		// instead of growing to thirty.
		shown(search).onBGARefreshLayoutBeginRefreshing(null);
		host.settle();
		assertEquals(10, found.getItemCount());
	}

	@Test
	public void aTagsLoadMoreThatFailedAsksForTheSamePageAgain() throws Exception {
		addWorks(host.server(), "旅行", 15); // with w2: pages of 10 and 6
		SearchActivity search = open(SearchActivity.class, new Intent().putExtra("flag", "tag").putExtra("tag", "旅行"));
		host.settle();
		RecyclerView.Adapter<?> found = ((RecyclerView) search.findViewById(R.id.data)).getAdapter();
		assertEquals(10, found.getItemCount());
		// Keeps the port so that a new server can listen at the base url the app already uses.
		int port = java.net.URI.create(host.server().baseUrl()).getPort();
		host.server().stop(); // the server is out of reach for a moment
		shown(search).onBGARefreshLayoutBeginLoadingMore(null);
		host.settle();
		// The failed load adds nothing and must not move on to the next page.
		assertEquals(10, found.getItemCount());
		// The works are added to the new server as well, so that the retried page has results to
		// return.
		stubserver.Server again = stubserver.Server.start(port);
		try {
			addWorks(again, "旅行", 15);
			shown(search).onBGARefreshLayoutBeginLoadingMore(null);
			host.settle();
			assertEquals(16, found.getItemCount()); // page 1
		} finally {
			again.stop();
		}
	}
}
