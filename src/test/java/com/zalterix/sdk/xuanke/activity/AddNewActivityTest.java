/*
 * Drives AddNewActivity under Robolectric with intents built by editor(), which passes a photo
 * list and runs the full setup lifecycle. Tests then call the activity's members directly: items,
 * adapter, cover, coverMark, addPhotos, removeRow, onRowClick, saveDraft and publish. Each screen
 * the editor starts for a result is answered through its shadow, so AddNewActivity is the only
 * activity ever built. Drafts are read back with SharedpreferenceLocal.getLocalList. Login, gender
 * and the preference cache are static state shared across tests, which is why tearDown runs both
 * before and after each test.
 */
package com.zalterix.sdk.xuanke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.ImageText;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.bean.SerializableMap;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The picture-and-text editor: rows added and removed (the cover follows), the draft saved and
 * read back, and the map that the publish page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewActivityTest {

	/**
	 * Clears the login so the publish test starts logged out, and resets gender to 0 because that
	 * test sets it to 1.
	 */
	@Before
	@After
	public void tearDown() { // also before: an earlier test class may have cached another application's drafts
		AppContext.loginBean = null;
		AppContext.gender = 0;
		ShareedPreferenceTool.destroy();
	}

	private static PhotoInfo photo(String path) {
		PhotoInfo p = new PhotoInfo();
		p.setPhotoPath(path);
		return p;
	}

	private static AddNewActivity open(String... paths) {
		return editor(paths).get();
	}

	/**
	 * The list is cast to Serializable so the Serializable putExtra overload is chosen. The
	 * controller is returned, not just the activity, so the publish test can drive pause, stop and
	 * destroy itself.
	 */
	private static ActivityController<AddNewActivity> editor(String... paths) {
		List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		for (String path : paths) photos.add(photo(path));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewActivity.class);
		intent.putExtra("photo_list", (Serializable) photos);
		intent.putExtra("workId", "");
		intent.putExtra("new", "0");
		return Robolectric.buildActivity(AddNewActivity.class, intent).setup();
	}

	/**
	 * Collects the photo paths of the editor's rows in list order, so an assertion can compare the
	 * whole order at once.
	 */
	private static List<String> paths(AddNewActivity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.items.size(); i++) out.add(a.items.get(i).getPhotoPath());
		return out;
	}

	/** Answers the screen the editor started last for a result. */
	private static void answer(AddNewActivity a, int resultCode, Intent data) {
		// Pops the most recent start-for-result and feeds the result back with that same intent.
		// If the editor started nothing, started is null and the next line throws.
		ShadowActivity shadow = shadowOf(a);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(started.intent, resultCode, data);
	}

	/**
	 * Only the token is set, and the publish map is expected to carry it as "token".
	 */
	private static void login() {
		LoginBean.OneData.TwoData user = new LoginBean.OneData.TwoData();
		user.setToken("tok");
		LoginBean.OneData data = new LoginBean.OneData();
		data.setResult(user);
		AppContext.loginBean = new LoginBean();
		AppContext.loginBean.setData(data);
	}

	@Test
	public void rowsAreInsertedAfterTheTappedRowAndRemovalKeepsOneAndMovesTheCover() {
		AddNewActivity a = open("/sd/a.jpg", "/sd/b.jpg");
		assertEquals("/sd/a.jpg", a.cover);
		assertEquals(a.items.get(0).getMark(), a.coverMark);
		// Two photos give three adapter rows, one more than items holds.
		assertEquals(3, a.adapter.getItemCount());

		// The position counts one ahead of items: position 1 puts c.jpg after a.jpg at index 1,
		// giving a, c, b. Position 0 then puts d.jpg at index 0, giving d, a, c, b.
		a.addPhotos(1, Arrays.asList(photo("/sd/c.jpg")));
		assertEquals(Arrays.asList("/sd/a.jpg", "/sd/c.jpg", "/sd/b.jpg"), paths(a));
		a.addPhotos(0, Arrays.asList(photo("/sd/d.jpg")));
		assertEquals("/sd/d.jpg", paths(a).get(0));

		// Removal uses the same offset, so position 2 is index 1. Because that row carried the
		// cover, the cover moves to the new first row, d.jpg.
		a.removeRow(2); // the cover, a.jpg, at list position 2
		assertEquals(Arrays.asList("/sd/d.jpg", "/sd/c.jpg", "/sd/b.jpg"), paths(a));
		assertEquals("/sd/d.jpg", a.cover);

		// From d, c, b: the first call removes d and the second removes c. The third call finds a
		// single row left and keeps it.
		a.removeRow(1);
		a.removeRow(1);
		a.removeRow(1); // the last one stays
		assertEquals(Arrays.asList("/sd/b.jpg"), paths(a));
	}

	@Test
	public void aDraftKeepsTitleMusicTextsAndOrderAndReopensAsItWas() {
		AddNewActivity a = open("/sd/a.jpg", "/sd/b.jpg");
		// Result code 1 with "res" sets the title. The context_edit answer at position 2 puts its
		// text on b.jpg, index 1.
		a.onRowClick(R.id.head_title, 0);
		answer(a, 1, new Intent().putExtra("res", "春游"));
		a.onRowClick(R.id.context_edit, 2);
		answer(a, 1, new Intent().putExtra("res", "第二张"));
		ImageText.MusicBean music = new ImageText.MusicBean();
		music.setText("轻音乐");
		music.setUrl("https://media.example/m.mp3");
		music.setVolume("35");
		a.onRowClick(R.id.music_change, 0);
		// The music screen answers with -1 and a "musicBean" extra instead of "res".
		answer(a, -1, new Intent().putExtra("musicBean", music));
		a.onRowClick(R.id.down, 1); // a.jpg moves below b.jpg
		a.saveDraft();

		SquareListBean.OneData.TwoData.ThreeData listed = SharedpreferenceLocal.getLocalList(a).get(0);
		assertEquals("春游", listed.getTitle());
		// Although the rows are now b, a, the thumbnail stays a.jpg: the cover follows its mark,
		// not its position.
		assertEquals("004", listed.getWorkType());
		assertEquals("0", listed.getIslocal());
		assertEquals("/sd/a.jpg", listed.getThumbnailUrl());

		// A draft reopens from its listed id alone, with "islocal" set to "0" and no photo list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewActivity.class)
				.putExtra("islocal", "0").putExtra("workId", listed.getId());
		AddNewActivity b = Robolectric.buildActivity(AddNewActivity.class, intent).setup().get();
		assertEquals("春游", b.title);
		assertEquals(Arrays.asList("/sd/b.jpg", "/sd/a.jpg"), paths(b));
		assertEquals("第二张", b.items.get(0).getContext());
		assertEquals("轻音乐", b.music.getText());
		assertEquals("35", b.music.getVolume());
		assertEquals(a.coverMark, b.coverMark);

		// Saving the reopened draft replaces it rather than adding another.
		b.saveDraft();
		// The count stays at 1, which shows the reopened editor saves under the listed id rather
		// than a new one.
		assertEquals(1, SharedpreferenceLocal.getLocalList(b).size());
	}

	@Test
	public void publishNeedsLoginAndTitleThenHandsTheWorkMapToThePublishPage() {
		ActivityController<AddNewActivity> controller = editor("https://img.example/1.jpg", "https://img.example/2.jpg");
		AddNewActivity a = controller.get();
		// Without a login, publish opens LoginActivity first.
		a.publish();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login();
		// Logged in but with an empty title, publish starts nothing.
		a.publish();
		assertNull(shadowOf(a).getNextStartedActivity());

		a.title = "作品";
		a.items.get(1).setContext("说明");
		AppContext.gender = 1; // private was chosen earlier on the publish page
		a.publish();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkChoiseActivity.class.getName(), started.getComponent().getClassName());
		// The work map travels wrapped in a SerializableMap under "map". pageNum 2 matches the two
		// photos, and push comes out as 3 with gender 1.
		Map<String, Object> map = ((SerializableMap) started.getSerializableExtra("map")).getMap();
		assertEquals("tok", map.get("token"));
		assertEquals("004", map.get("workType"));
		assertEquals("作品", map.get("title"));
		assertEquals("", map.get("workId"));
		assertEquals("https://img.example/1.jpg", map.get("thumbnailUrl"));
		assertEquals(2, map.get("pageNum"));
		assertEquals(3, map.get("push"));
		List<Map<String, Object>> pages = (List<Map<String, Object>>) map.get("pages");
		// Page 1 pairs the second photo with the text set on items.get(1).
		assertEquals("https://img.example/2.jpg", pages.get(1).get("imgUrl"));
		assertEquals("说明", pages.get(1).get("text"));
		assertTrue(map.get("pages") instanceof Serializable);

		// The publish page saving closes the editor: the draft kept on the way is dropped.
		assertEquals(1, SharedpreferenceLocal.getLocalList(a).size());
		// The editor is paused, stopped, finished and then destroyed; once destroyed, the draft it
		// listed is gone.
		controller.pause().stop();
		a.finish();
		controller.destroy();
		assertTrue(SharedpreferenceLocal.getLocalList(a).isEmpty());
	}
}
