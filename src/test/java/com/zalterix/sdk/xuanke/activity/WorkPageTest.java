/*
 * Tests the two pages that show a single work, ItemActivity and NewItemActivity, through an
 * AppHost that runs a stub server and logs in "u1" before each test. tearDown stops the host and
 * clears the static login, AppContext.flag and cached preferences, since these outlive a test.
 * open and intent build the extras the work lists put, reading title, counts and flags from the
 * server's stored work, so each page starts from server state. Clicks go through the pages' real
 * listeners. Results are read from the shadow WebView, toasts, popup windows, started intents and
 * the server's state, with await and toast polling the main looper until asynchronous replies
 * land.
 */
package com.zalterix.sdk.xuanke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalterix.kachang.AppHost;

import com.zalterix.sdk.photoviewer.PhotoPreviewActivity;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;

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

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.Server;
import stubserver.State;

/**
 * A work's page (X1 ItemActivity, X2 NewItemActivity) against the replacement server: the page
 * with the token and headers, praise once per device, share (private works refused), report,
 * delete of my own work, and the pictures' preview bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPageTest {
	private AppHost host;
	private Server server;

	@Before
	public void setUp() {
		// A fresh host for every test, so server state changed by one test does not reach the
		// next.
		host = AppHost.start();
		host.loginAs("u1"); // 小明, with a bound mobile
		server = host.server();
	}

	@After
	public void tearDown() {
		host.stop();
		AppContext.loginBean = null;
		AppContext.flag = 0;
		ShareedPreferenceTool.destroy();
	}

	/**
	 * At most 200 rounds of 50 ms, about 10 seconds; a non-null value from the condition ends the
	 * wait.
	 */
	private static <T> T await(Callable<T> until) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.call();
			if (value != null) return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Only the newest toast is compared, so a test expecting two toasts in a row waits for each
	 * before its next click.
	 */
	private static Object toast(final String text) throws Exception {
		return await(new Callable<Object>() {
			@Override
			public Object call() {
				return text.equals(ShadowToast.getTextOfLatestToast()) ? text : null;
			}
		});
	}

	/** The extras the lists (YuanChuangAdapter, MineWorksFragment with tag "mine") put. */
	private <T extends Activity> T open(Class<T> page, String workId, String tag) {
		return Robolectric.buildActivity(page, intent(page, workId, tag)).setup().get();
	}

	/**
	 * Numbers and flags go in as strings, the way the lists send them. imgUrl is made from the
	 * work id, pageNum is fixed at "1", and tag "mine" marks the work as the logged-in user's own.
	 */
	private Intent intent(Class<? extends Activity> page, String workId, String tag) {
		State.Work w = server.state().work(workId);
		return new Intent(RuntimeEnvironment.getApplication(), page)
				.putExtra("workType", w.workType).putExtra("workId", w.id)
				.putExtra("url", server.baseUrl() + w.workUrl).putExtra("workUrl", server.baseUrl() + w.workUrl)
				.putExtra("title", w.title).putExtra("imgUrl", "http://img.example/" + w.id + ".jpg")
				.putExtra("praiseNum", String.valueOf(w.praiseCnt)).putExtra("readNum", String.valueOf(w.readCnt))
				.putExtra("desc", w.desc).putExtra("isDefault", String.valueOf(w.isDefault))
				.putExtra("isPrivate", String.valueOf(w.isPrivate)).putExtra("push", String.valueOf(w.push))
				.putExtra("smallThumbnailUrl", "").putExtra("pageNum", "1").putExtra("tag", tag);
	}

	/**
	 * Finds the label with this text in the latest popup's share row, failing the test when there
	 * is no panel or no label matches.
	 */
	private static TextView shareItem(String name) {
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("share panel", panel);
		ViewGroup row = (ViewGroup) panel.getContentView().findViewById(R.id.linear_prew_indicator);
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView label = (TextView) row.getChildAt(i).findViewById(R.id.tv_share_text);
			if (name.contentEquals(label.getText())) return label;
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Tests click the row that holds a share label rather than the label itself.
	 */
	private static View parentRow(TextView label) {
		return (View) label.getParent();
	}

	@Test
	public void myWorkPageCarriesTokenAndDesignAndPraiseCountsOncePerDevice() throws Exception {
		ItemActivity page = open(ItemActivity.class, "w1", "mine");
		WebView web = page.findViewById(R.id.webview);
		String token = AppContext.loginBean.getData().getResult().getToken();
		// The login token appears twice in the query, as token and kToken, followed by design=2.
		assertEquals(server.baseUrl() + "/works/w1?token=" + token + "&kToken=" + token + "&design=2", shadowOf(web).getLastLoadedUrl());
		assertEquals("803", shadowOf(web).getLastAdditionalHttpHeaders().get("source"));
		assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
		assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("design"));
		// A link away from the work's site is loaded without the token header; a link back to
		// another work under the server carries it again.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
		assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("token")); // a link out of the work's site
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/works/w2");
		assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));

		// The first tap praises and the shown count becomes 9. The second tap only toasts, and the
		// server still counts 9, so praise counts once per device.
		page.findViewById(R.id.praise_ll).performClick();
		toast("点赞成功");
		assertEquals("9", ((TextView) page.findViewById(R.id.title_1)).getText().toString());
		page.findViewById(R.id.praise_ll).performClick();
		toast("你已点过赞");
		assertEquals(9, server.state().work("w1").praiseCnt);
	}

	@Test
	public void aPrivateWorkIsNotSharedAndAPublicOneSharesItsSignedLink() throws Exception {
		// w4 is private: sharing is refused with a toast, and no share panel is opened.
		ItemActivity hidden = open(ItemActivity.class, "w4", "mine");
		hidden.findViewById(R.id.share_ll).performClick();
		assertEquals("私密作品不允许分享！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		ItemActivity page = open(ItemActivity.class, "w1", "");
		page.findViewById(R.id.share_ll).performClick();
		final TextView copy = await(new Callable<TextView>() {
			@Override
			public TextView call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null ? null : shareItem("复制链接");
			}
		});
		parentRow(copy).performClick();
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		String link = clip.getText().toString();
		// A public work's copied link carries a sign parameter after the work's path.
		assertTrue(link, link.startsWith(server.baseUrl() + "/works/w1?sign="));
	}

	@Test
	public void aClassroomUserAlsoSharesToTheClassroomWithASignedAddress() throws Exception {
		// Makes u1 a classroom user with a kToken, and gives w1 a title with spaces and an
		// ampersand, so the share address has to encode it.
		synchronized (server.state()) {
			server.state().users.get("u1").kToken = "k-u1";
			server.state().users.get("u1").type = 3;
			server.state().work("w1").title = "力与运动 & 惯性";
		}
		// settle lets this second login's requests finish before the page is opened.
		host.loginAs("u1"); // the login asks /user/getUserType for the classroom account
		host.settle();
		ItemActivity page = open(ItemActivity.class, "w1", "");
		page.findViewById(R.id.share_ll).performClick();
		TextView school = await(new Callable<TextView>() {
			@Override
			public TextView call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null ? null : shareItem("小课堂");
			}
		});
		parentRow(school).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		String url = share.getStringExtra("url");
		assertTrue(url, url.startsWith("https://school.learning.example/m/Course/Index?"));
		assertTrue(url, url.contains("workId=w1") && url.contains("kUserId=u1") && url.contains("signature="));
		// Uri.parse decodes the query, so getting the whole title back shows the ampersand was
		// escaped rather than splitting the parameter.
		assertEquals("力与运动 & 惯性", Uri.parse(url).getQueryParameter("title"));
	}

	@Test
	public void myWorkIsDeletedAfterConfirmAndOthersReportIt() throws Exception {
		// w2 opened with tag "mine" counts as my own work, which is what makes the delete button
		// visible.
		ItemActivity page = open(ItemActivity.class, "w2", "mine");
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete_tv).getVisibility());
		// Deleting takes three steps: the menu, its delete item, then the confirm dialog; only
		// after that does the server drop the work.
		page.findViewById(R.id.delete_tv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		toast("删除成功");
		assertNull(server.state().work("w2"));
		assertTrue(page.isFinishing());
		// After a delete the static flag is 1, which is why tearDown resets it.
		assertEquals(1, AppContext.flag);

		// w3 opened without the "mine" tag hides delete, and report hands the work id to
		// ReportActivity.
		ItemActivity other = open(ItemActivity.class, "w3", "");
		assertEquals(View.GONE, other.findViewById(R.id.delete_tv).getVisibility());
		other.findViewById(R.id.report_ll).performClick();
		Intent report = shadowOf(other).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("w3", report.getStringExtra("workId"));
	}

	@Test
	public void editOfMyWorkOpensItsEditorAndPicturesOpenThePreviewer() throws Exception {
		ItemActivity page = open(ItemActivity.class, "w2", "mine");
		WebView web = page.findViewById(R.id.webview);
		// The page registers a "local_obj" bridge; showSource is not public, so it is reached by
		// reflection with access turned on.
		Object source = shadowOf(web).getJavascriptInterface("local_obj");
		java.lang.reflect.Method show = source.getClass().getDeclaredMethod("showSource", String.class);
		show.setAccessible(true);
		// Two images carry their real address in data-original; the first is protocol-relative.
		String html = "<head></head><body><img src=\"a\" data-original=\"//img.example/1.jpg\">"
				+ "<img src=\"b\" data-original=\"https://img.example/2.jpg\"></body>";
		show.invoke(source, html);
		// A second identical call must not double the list: the preview below still gets exactly
		// two paths.
		show.invoke(source, html); // each finished load reads the page again
		Object images = shadowOf(web).getJavascriptInterface("imagelistner");
		images.getClass().getMethod("openImage", String.class).invoke(images, "https://img.example/2.jpg");
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The protocol-relative address is given an "http:" prefix.
		assertEquals(Arrays.asList("http://img.example/1.jpg", "https://img.example/2.jpg"), preview.getStringArrayListExtra("photoviewer_paths"));
		// The index is the tapped image's place in that list.
		assertEquals(1, preview.getIntExtra("photoviewer_index", -1));

		page.findViewById(R.id.delete_tv).performClick();
		// On w2 the edit item opens AddNewVoiceActivity with the work's id and finishes the page.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(AddNewVoiceActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("w2", edit.getStringExtra("workId"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void bothPagesOpenAWorkWithoutAThumbnailAndAskBeforeGivingTheLocation() {
		for (Class<? extends Activity> type : Arrays.asList(ItemActivity.class, NewItemActivity.class)) {
			// A null imgUrl must not make either page finish while opening.
			Activity page = Robolectric.buildActivity(type, intent(type, "w5", "").putExtra("imgUrl", (String) null)).setup().get();
			assertFalse(page.isFinishing());
			// A one-element holder the callback can write to; null means the prompt has not been
			// answered yet.
			final Boolean[] answer = new Boolean[1];
			shadowOf((WebView) page.findViewById(R.id.webview)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://map.example",
					new GeolocationPermissions.Callback() {
						@Override
						public void invoke(String origin, boolean allow, boolean retain) {
							answer[0] = allow;
						}
					});
			// The answer waits for the user; nothing is granted before the dialog.
			assertNull(answer[0]);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Runs what the button click posted, so the callback has been called before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Boolean.FALSE, answer[0]);
		}
	}

	@Test
	public void otherWorkTypesPraiseShareAndReportOnTheirOwnPage() throws Exception {
		NewItemActivity page = open(NewItemActivity.class, "w5", "");
		WebView web = page.findViewById(R.id.webview);
		// w5 is loaded by NewItemActivity with the token in its URL, like the other page.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/works/w5?token="));

		page.findViewById(R.id.praise_ll).performClick();
		toast("点赞成功");
		page.findViewById(R.id.praise_ll).performClick();
		toast("你已点过赞");
		// As on ItemActivity, the second praise only toasts and the server count stays at 1.
		assertEquals(1, server.state().work("w5").praiseCnt);

		page.findViewById(R.id.share_ll).performClick();
		TextView copy = await(new Callable<TextView>() {
			@Override
			public TextView call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null ? null : shareItem("复制链接");
			}
		});
		parentRow(copy).performClick();
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		// Here the copied link is the plain work URL, without a sign parameter.
		assertEquals(server.baseUrl() + "/works/w5", clip.getText().toString());

		page.findViewById(R.id.report_ll).performClick();
		assertEquals(ReportActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Opening the report page leaves the work page open.
		assertFalse(page.isFinishing());
	}
}
