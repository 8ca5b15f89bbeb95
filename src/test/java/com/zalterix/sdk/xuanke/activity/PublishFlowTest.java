/*
 * Runs the publish path end to end against a stub server started for each test. setUp points the
 * app at that server through the "kachang.server" property and installs a logged-in user whose
 * token the server issued for "u1". tearDown undoes all of that. The first test publishes from
 * AddNewActivity and checks the uploaded bytes in the server's put store. It then submits the
 * resulting intent through WorkChoiseActivity and reopens the saved work in the editor. The second
 * test opens the class and tag picker and checks its result intent, with await letting background
 * replies land.
 */
package com.zalterix.sdk.xuanke.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.bean.SerializableMap;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;
import com.zalterix.sdk.xuanke.fragment.SingleChooseFragment;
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

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Server;
import stubserver.State;

/**
 * Publishing against the replacement server: the local picture goes to the upload space, the
 * publish page saves the work, and the editor opened on that work reads it back; the class and
 * tag picker of the publish page.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;

	@Before
	public void setUp() throws Exception {
		ShareedPreferenceTool.destroy(); // an earlier test class may have cached another application's drafts
		// Port 0 lets the system choose a free port; baseUrl then includes it, so every later URL
		// is built from baseUrl rather than a fixed address.
		server = Server.start(0);
		System.setProperty("kachang.server", server.baseUrl());
		LoginBean.OneData.TwoData user = new LoginBean.OneData.TwoData();
		// The token is issued by this server's own state for "u1", so the server can tie requests
		// carrying it to that user; the upload path checked below contains u1.
		user.setToken(server.state().issueToken("u1"));
		LoginBean.OneData data = new LoginBean.OneData();
		data.setResult(user);
		AppContext.loginBean = new LoginBean();
		AppContext.loginBean.setData(data);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("kachang.server");
		AppContext.loginBean = null;
		ShareedPreferenceTool.destroy();
	}

	/**
	 * Polls at most 300 times, 50 ms apart, so about 15 seconds plus looper work. Each round runs
	 * the queued main-looper tasks and then asks the condition. A non-null value ends the wait and
	 * is returned, so conditions answer null for "not yet".
	 */
	private static <T> T await(Callable<T> until) throws Exception {
		for (int i = 0; i < 300; i++) {
			// Replies from background work are posted to the main looper, which Robolectric runs
			// only when idled; without this the condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.call();
			if (value != null) return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void localPictureIsUploadedThenTheSavedWorkReopensInTheEditor() throws Exception {
		File picture = tmp.newFile("p1.jpg");
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(picture.toPath(), bytes);
		PhotoInfo photo = new PhotoInfo();
		photo.setPhotoPath(picture.getAbsolutePath());
		// Opens the editor on a new work: one local photo in "photo_list", an empty workId and
		// "new" set to "0".
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AddNewActivity.class)
				.putExtra("photo_list", (Serializable) Arrays.asList(photo)).putExtra("workId", "").putExtra("new", "0");
		final AddNewActivity editor = Robolectric.buildActivity(AddNewActivity.class, open).setup().get();
		// Title and first-page text are set straight on the editor's fields so publish has content
		// without typing into views.
		editor.title = "上传";
		editor.items.get(0).setContext("第一页");
		editor.publish();

		// publish finishes asynchronously; a started activity appears only once the upload has
		// answered.
		Intent toPublish = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(editor).getNextStartedActivity();
			}
		});
		Map<String, Object> map = ((SerializableMap) toPublish.getSerializableExtra("map")).getMap();
		String url = (String) map.get("thumbnailUrl");
		// The thumbnail must point into the server's upload space under the logged-in user's
		// prefix, not at the temporary file.
		assertTrue(url, url.startsWith(server.baseUrl() + "/sample-bucket/works/kc/u1/u1/"));
		// The first page's image carries the same uploaded URL, so the upload result replaced the
		// local path in both places.
		assertEquals(url, ((List<Map<String, Object>>) map.get("pages")).get(0).get("imgUrl"));
		// The put store is keyed by path, so the base URL is cut off before the lookup; equal
		// bytes show the file arrived unchanged.
		State.StoredFile stored = server.state().putStore.get(url.substring(server.baseUrl().length()));
		assertArrayEquals(bytes, stored.bytes);

		final WorkChoiseActivity publish = Robolectric.buildActivity(WorkChoiseActivity.class, toPublish).setup().get();
		// Submitting saves the work; the next intent, to the work's page, carries the new id.
		publish.findViewById(R.id.sumbit_tv).performClick();
		Intent detail = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(publish).getNextStartedActivity();
			}
		});
		String workId = detail.getStringExtra("workId");
		assertEquals("上传", server.state().work(workId).title);

		// With only a workId, the editor has to load title, pages and cover from the server.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddNewActivity.class).putExtra("workId", workId);
		final AddNewActivity reopened = Robolectric.buildActivity(AddNewActivity.class, edit).setup().get();
		// The items list stays empty until that load is done, so emptiness means "keep waiting".
		await(new Callable<Object>() {
			@Override
			public Object call() {
				return reopened.items.isEmpty() ? null : reopened;
			}
		});
		assertEquals("上传", reopened.title);
		// The page picture reopens as the uploaded URL rather than the temporary file.
		assertEquals(url, reopened.items.get(0).getPhotoPath());
		assertEquals("第一页", reopened.items.get(0).getContext());
		assertNotNull(reopened.coverMark);
	}

	@Test
	public void pickerOffersMyClassesAndHotTagsAndReturnsTheChoice() throws Exception {
		// "旅行" arrives as already chosen tag text; an empty classText means no class chosen yet.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SingleChooseFragment.class)
				.putExtra("text", "旅行").putExtra("classText", "");
		final SingleChooseFragment picker = Robolectric.buildActivity(SingleChooseFragment.class, open).setup().get();
		final TagFlowLayout classes = (TagFlowLayout) picker.findViewById(R.id.choose_class_flowlayout);
		final TagFlowLayout tags = (TagFlowLayout) picker.findViewById(R.id.id_flowlayout);
		// Waits until the server's answers have filled exactly one class chip and four hot-tag
		// chips.
		await(new Callable<Object>() {
			@Override
			public Object call() {
				return classes.getChildCount() == 1 && tags.getChildCount() == 4 ? classes : null;
			}
		});
		classes.getChildAt(0).performClick(); // 我的课件
		tags.getChildAt(1).performClick(); // 生活, added to the chosen 旅行
		picker.findViewById(R.id.choose_sure).performClick();

		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("我的课件", result.getStringExtra("classText"));
		// The returned text holds both the newly tapped tag and the one passed in, joined by a
		// comma.
		assertEquals("生活,旅行", result.getStringExtra("text"));
	}
}
