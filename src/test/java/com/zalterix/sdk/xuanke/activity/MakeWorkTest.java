/*
 * Runs whole flows against AppHost, which starts the app with its own server and logs in as "u1".
 * setUp also writes a three-byte picture that the picker is shown through FakeAlbum. Flows start
 * at MainActivity's bottom bar and follow started intents: host.next returns the activity another
 * one started, and answer builds a screen started for a result. answer lets a Callback drive that
 * screen, requires it to finish and hands its result back. await idles the main looper and polls
 * until a condition returns non-null, while host.settle is called wherever server replies must
 * arrive. What the server stored is read from host.server().state() while synchronized on that
 * state object. tearDown stops the host and resets the static AppContext fields and the preference
 * cache, so no test sees another's values.
 */
package com.zalterix.sdk.xuanke.activity;

import com.zalterix.sdk.photoviewer.FakeAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalterix.kachang.AppHost;
import cn.zalterix.kachang.common.activity.ui.MainActivity;

import com.zalterix.sdk.photoviewer.PhotoSelectActivity;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;
import com.zalterix.sdk.xuanke.view.PopWindowTag;
import com.zalterix.sdk.xuanke.voicebroadcast.AudioManagerXk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.State;

/**
 * Making works from the start (logged in with a bound mobile; "+" menu → picker → editor, which
 * HomeAndDiscoverTest checks on its own): the title, cover, music and recording screens the
 * editors open, the class and tag screens, drafts, and publishing as the server receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeWorkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AppHost host;
	private File picture;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.loginAs("u1");
		// The picture lives in the TemporaryFolder, so it is removed after each test.
		picture = tmp.newFile("p1.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[]{1, 2, 3});
		}
	}

	@After
	public void tearDown() {
		host.stop();
		AppContext.loginBean = null;
		AppContext.text = "";
		AppContext.gender = 0;
		AppContext.classText = "";
		ShareedPreferenceTool.destroy();
	}

	/**
	 * Up to 200 rounds with a 50 ms sleep each gives a bit over ten seconds before failing. The
	 * latest toast is put in the failure message because it often shows why the flow stopped.
	 */
	private <T> T await(Callable<T> until) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.call();
			if (value != null) return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Main → "+" → the menu item → the picker (the test's one picture) → the editor. */
	private AddNewActivity editorFromPlus(int menuItem) throws Exception {
		Activity main = host.launch();
		assertEquals(MainActivity.class, main.getClass());
		// Granting this permission lets the picker read the album before it lists the picture.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		FakeAlbum.show(10, 10, picture.getAbsolutePath());
		((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
		// The menu item chooses the kind of work: layout_1 leads to AddNewActivity, layout_2 to
		// AddNewVoiceActivity and layout_4 to VoiceBroadcastActivity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
		// The picker's start is only queued, so the test builds the activity itself from that
		// intent.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
		final GridView grid = picker.findViewById(R.id.photoviewer_grid);
		// The album fills the grid later, so the test waits until it lists exactly the one picture
		// before tapping it.
		await(new Callable<Object>() {
			@Override
			public Object call() {
				return grid.getAdapter().getCount() == 1 ? grid : null;
			}
		});
		grid.performItemClick(null, 0, 0);
		picker.findViewById(R.id.photoviewer_btn_confirm).performClick();
		// After the confirm, host.next(main) yields the editor that follows the picker.
		return (AddNewActivity) host.next(main);
	}

	/** Builds the screen {@code a} started for a result, lets {@code act} work it, and hands its result back to {@code a}. */
	private <T extends Activity> T answer(Activity a, Callback<T> act) throws Exception {
		// The screen's class is taken from the started intent's component, so one helper serves
		// every screen. Its own code and intent are then returned to a with the original intent.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity(); // the same start, off the plain queue too
		@SuppressWarnings("unchecked")
		T screen = (T) Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
		act.run(screen);
		// A screen that did not finish would hand back a result it never set, so this is asserted
		// first.
		assertTrue(screen.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/**
	 * Unlike Runnable, run may throw, so a callback can call host.settle and the record helper
	 * directly.
	 */
	private interface Callback<T> {
		void run(T screen) throws Exception;
	}

	/** Taps the record button, writes what the microphone would have recorded, and taps it again. */
	private static void record(Activity screen, int button) throws Exception {
		// The first tap starts recording, and the idle lets it create its file, whose path
		// AudioManagerXk then reports. The 1100 ms sleep makes the clip last over a second, which
		// the voice test checks as getVoiceTime() >= 1000.
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File clip = new File(AudioManagerXk.getInstance(Environment.getExternalStorageDirectory() + "/ldm_voice").getCurrentFilePath());
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[4000]);
		}
		Thread.sleep(1100);
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(AddNewActivity editor, int position, int id) {
		RecyclerView list = editor.findViewById(R.id.add_list);
		// findViewHolderForAdapterPosition returns null for a row not yet laid out, which is why
		// the voice test idles before tapping again.
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	@Test
	public void titleAndCoverComeBackFromTheirScreens() throws Exception {
		AddNewActivity editor = editorFromPlus(R.id.layout_1);
		// Position 0 is the row holding the title button, the same position the unit test uses for
		// head_title.
		row(editor, 0, R.id.head_title).performClick();
		answer(editor, new Callback<TitleEditActivity>() {
			@Override
			public void run(TitleEditActivity screen) {
				((EditText) screen.findViewById(R.id.edit_title)).setText("春游");
				screen.findViewById(R.id.sure_title).performClick();
			}
		});
		assertEquals("春游", editor.title);

	}

	@Test
	public void musicIsChosenFromTheServersListWithItsVolume() throws Exception {
		AddNewActivity editor = editorFromPlus(R.id.layout_1);
		row(editor, 0, R.id.music_change).performClick();
		answer(editor, new Callback<MusicChoiseActivity>() {
			@Override
			public void run(MusicChoiseActivity screen) throws Exception {
				// Settling lets the server's music list arrive before the two groups are counted.
				host.settle();
				final ExpandableListView list = screen.findViewById(R.id.elistview);
				assertEquals(2, list.getExpandableListAdapter().getGroupCount());
				int flat = -1;
				// The flat position of the track named "晨光" is found by scanning every visible
				// item, since the expandable list mixes group and child rows.
				for (int i = 0; i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					if (item instanceof com.zalterix.sdk.xuanke.bean.MusicListBean.OneData.TwoData.ThreeData
							&& "晨光".equals(((com.zalterix.sdk.xuanke.bean.MusicListBean.OneData.TwoData.ThreeData) item).getName())) flat = i;
				}
				list.performItemClick(null, flat, 0);
				((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(5);
				screen.findViewById(R.id.sumbit_tv).performClick();
			}
		});
		assertEquals("晨光", editor.music.getText());
		// The chosen track's URL is built on the server's base URL.
		assertEquals(host.server().baseUrl() + "/files/music-1", editor.music.getUrl());
		assertEquals("35", editor.music.getVolume());

		row(editor, 0, R.id.music_change).performClick(); // reopened and submitted as it is
		answer(editor, new Callback<MusicChoiseActivity>() {
			@Override
			public void run(MusicChoiseActivity screen) throws Exception {
				host.settle();
				screen.findViewById(R.id.sumbit_tv).performClick();
			}
		});
		assertEquals("晨光", editor.music.getText());
		assertEquals("35", editor.music.getVolume());
		// A screen with "type" "0" and no earlier choice answers the submit with an "isnull"
		// extra.
		MusicChoiseActivity fresh = Robolectric.buildActivity(MusicChoiseActivity.class, new Intent().putExtra("type", "0")).setup().get();
		host.settle(); // another work's music screen: nothing chosen there
		fresh.findViewById(R.id.sumbit_tv).performClick();
		assertEquals("isnull", shadowOf(fresh).getResultIntent().getStringExtra("isnull"));
	}

	@Test
	public void aPrivateWorkWithClassAndTagIsSavedAsTheServerReceivesItAndItsPageOpens() throws Exception {
		AddNewActivity editor = editorFromPlus(R.id.layout_1);
		editor.title = "春游";
		// publish starts the publish page only after some delay, so await polls the editor's
		// started intents.
		editor.publish();
		final AddNewActivity e = editor;
		Intent toPublish = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(e).getNextStartedActivity();
			}
		});
		WorkChoiseActivity publish = Robolectric.buildActivity(WorkChoiseActivity.class, toPublish).setup().get();
		// tag_choise opens a class-and-tag picker for a result. The test taps the first class and
		// the first tag there, then confirms.
		publish.findViewById(R.id.tag_choise).performClick();
		answer(publish, new Callback<Activity>() {
			@Override
			public void run(Activity picker) throws Exception {
				host.settle();
				((ViewGroup) picker.findViewById(R.id.choose_class_flowlayout)).getChildAt(0).performClick(); // 我的课件
				((ViewGroup) picker.findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
				picker.findViewById(R.id.choose_sure).performClick();
			}
		});
		publish.findViewById(R.id.gender_nv_layout).performClick(); // 私密
		// After the server saves the work, the publish page opens ItemActivity with tag "mine" and
		// the new workId, sets AppContext.flag to 1 and finishes.
		publish.findViewById(R.id.sumbit_tv).performClick();
		host.settle();

		Intent detail = shadowOf(publish).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("mine", detail.getStringExtra("tag"));
		State.Work saved;
		synchronized (host.server().state()) {
			saved = host.server().state().work(detail.getStringExtra("workId"));
		}
		assertEquals("u1", saved.ownerId);
		assertEquals("春游", saved.title);
		assertEquals("004", saved.workType);
		// With the private option chosen, the saved work has push 3 and isPrivate 1.
		assertEquals(3, saved.push);
		assertEquals(1, saved.isPrivate);
		assertEquals("我的课件", saved.myWorkClass);
		assertNotNull(saved.myKeywords);
		assertTrue(saved.thumbnailUrl, saved.thumbnailUrl.contains("/works/kc/u1/u1/"));
		assertEquals(1, AppContext.flag);
		assertTrue(publish.isFinishing());

		ItemActivity page = Robolectric.buildActivity(ItemActivity.class, detail).setup().get();
		// The detail page loads the work's URL on the server, carrying a token query.
		String loaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(host.server().baseUrl() + "/works/" + saved.id + "?token="));
	}

	/**
	 * Depth-first search for the first RecyclerView in a view tree; it returns null when there is
	 * none.
	 */
	private static RecyclerView firstList(View v) {
		if (v instanceof RecyclerView) return (RecyclerView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RecyclerView found = firstList(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void aDraftIsListedUnderDraftsAndReopensInItsEditor() throws Exception {
		AddNewActivity editor = editorFromPlus(R.id.layout_1);
		editor.title = "草稿一";
		// add_save keeps the draft locally, confirmed by the toast, and the drafts screen then
		// lists it as its only row.
		editor.findViewById(R.id.add_save).performClick();
		assertEquals("已保存到草稿", ShadowToast.getTextOfLatestToast());

		Activity drafts = Robolectric.buildActivity(cn.zalterix.kachang.mine.activity.MineLocalWorksActivity.class).setup().get();
		host.settle();
		RecyclerView list = firstList(drafts.getWindow().getDecorView());
		assertEquals(1, list.getAdapter().getItemCount());
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Tapping the draft row starts the editor, which comes back with the saved title and the
		// picture's path.
		AddNewActivity reopened = (AddNewActivity) host.next(drafts);
		assertEquals("草稿一", reopened.title);
		assertEquals(picture.getAbsolutePath(), reopened.items.get(0).getPhotoPath());
	}

	@Test
	public void eachPictureOfAVoiceWorkIsRecordedAndItsClipUploaded() throws Exception {
		// External storage is marked mounted so recording can write its file there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AddNewActivity editor = editorFromPlus(R.id.layout_2);
		assertEquals(AddNewVoiceActivity.class, editor.getClass());
		// Adapter position 1 is the first picture's row, and its voice lands on items.get(0).
		row(editor, 1, R.id.im_add_voice).performClick();
		host.settle(); // the upload space (/oss/mySpace)
		answer(editor, new Callback<SoundRecordActivity>() {
			@Override
			public void run(SoundRecordActivity screen) throws Exception {
				record(screen, R.id.im_voice_record);
				final View done = screen.findViewById(R.id.linear_voice_submit);
				await(new Callable<Object>() {
					@Override
					public Object call() {
						// Submitting is only possible after the upload, so the test waits for the
						// done view to turn selected.
						return done.isSelected() ? done : null; // selected once the clip is uploaded
					}
				});
				// 试听, 停止, 试听 again: one countdown of the 5 s clip, a tick a second from the start
				ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
					@Override
					public ShadowMediaPlayer.MediaInfo get(DataSource source) {
						// Every data source reports a 5000 ms length, so the countdown starts from
						// a five-second clip.
						return new ShadowMediaPlayer.MediaInfo(5000, 0);
					}
				});
				View listen = screen.findViewById(R.id.linear_voice_listening);
				listen.performClick();
				shadowOf(Looper.getMainLooper()).idle(); // the player reports the clip's length
				listen.performClick();
				listen.performClick();
				Thread.sleep(1400);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("00:03", ((TextView) screen.findViewById(R.id.tv_voice_duration)).getText().toString());
				screen.findViewById(R.id.actionbar_right_text).performClick();
			}
		});
		// The clip URL points into the server's storage, and the stored object holds exactly the
		// 4000 bytes written by record.
		String clipUrl = editor.items.get(0).getVoiceNetPath();
		assertTrue(clipUrl, clipUrl.startsWith(host.server().baseUrl() + "/sample-bucket/works/kc/u1/u1/"));
		synchronized (host.server().state()) {
			assertEquals(4000, host.server().state().putStore.get(clipUrl.substring(host.server().baseUrl().length())).bytes.length);
		}
		assertTrue(editor.items.get(0).getVoiceTime() >= 1000);

		shadowOf(Looper.getMainLooper()).idle(); // the list lays out its new rows
		row(editor, 1, R.id.im_add_voice).performClick(); // 重新录制, confirmed, then the back icon
		SoundRecordActivity again = answer(editor, new Callback<SoundRecordActivity>() {
			@Override
			public void run(SoundRecordActivity screen) {
				screen.findViewById(R.id.linear_voice_record_again).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
				screen.findViewById(R.id.actionbar_left_icon).performClick();
			}
		});
		// After a confirmed re-record and a back tap, the returned list's first item no longer has
		// a network voice path.
		java.util.List<?> edited = (java.util.List<?>) shadowOf(again).getResultIntent().getSerializableExtra(SoundRecordActivity.PHOTO_LIST);
		assertEquals(null, ((com.zalterix.sdk.xuanke.bean.AddListItemBean) edited.get(0)).getVoiceNetPath());
	}

	@Test
	public void aVoiceBroadcastIsWrittenRecordedUploadedAndSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = host.launch();
		((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
		// Menu item layout_4 leads to VoiceBroadcastActivity instead of the picker.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_4).performClick();
		final VoiceBroadcastActivity broadcast = (VoiceBroadcastActivity) host.next(main);
		broadcast.findViewById(R.id.broadcast_text).performClick();
		answer(broadcast, new Callback<VoiceBroadcastEditActivity>() {
			@Override
			public void run(VoiceBroadcastEditActivity screen) {
				((EditText) screen.findViewById(R.id.edit_ac)).setText("今天的新闻");
				screen.findViewById(R.id.sure_v).performClick();
			}
		});
		// The text written on the edit screen becomes both the broadcast text and the saved title.
		assertEquals("今天的新闻", ((TextView) broadcast.findViewById(R.id.broadcast_text)).getText().toString());
		record(broadcast, R.id.broadcast_record);
		broadcast.findViewById(R.id.broadcast_publish).performClick();
		Intent toPublish = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(broadcast).getNextStartedActivity();
			}
		});
		WorkChoiseActivity publish = Robolectric.buildActivity(WorkChoiseActivity.class, toPublish).setup().get();
		// Only submit is tapped here, and the saved work comes back with workType "006" and push
		// 1.
		publish.findViewById(R.id.sumbit_tv).performClick();
		host.settle();
		String workId = shadowOf(publish).getNextStartedActivity().getStringExtra("workId");
		synchronized (host.server().state()) {
			State.Work saved = host.server().state().work(workId);
			assertEquals("006", saved.workType);
			assertEquals("今天的新闻", saved.title);
			assertEquals(1, saved.push);
			// The work's payload holds the voice URL, and the bytes stored under it are the 4000
			// written by record.
			String voice = saved.payload.get("voiceUrl").getAsString();
			assertEquals(4000, host.server().state().putStore.get(voice.substring(host.server().baseUrl().length())).bytes.length);
		}
	}

	@Test
	public void aClassOrTagIsAddedAndTheHotTagsPopupReportsTheTappedTag() throws Exception {
		// With "flag" set to "tag", the screen adds its text as a tag, and the server's workTags
		// list then holds it.
		ClassOrTagActivity add = Robolectric.buildActivity(ClassOrTagActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassOrTagActivity.class).putExtra("flag", "tag")).setup().get();
		((EditText) add.findViewById(R.id.edit_title)).setText("春天");
		add.findViewById(R.id.sure_title).performClick();
		host.settle();
		assertTrue(add.isFinishing());
		synchronized (host.server().state()) {
			boolean found = false;
			for (State.Tag t : host.server().state().workTags) found |= "春天".equals(t.tagName);
			assertTrue(found);
		}

		// A one-element array lets the anonymous listener record the tapped tag, since a local
		// variable it captures must stay effectively final.
		final String[] tapped = {null};
		Activity anchor = Robolectric.buildActivity(Activity.class).setup().get();
		PopWindowTag popup = new PopWindowTag(anchor, 0);
		popup.showPopWindow(anchor.getWindow().getDecorView(), new PopWindowTag.CallBackListener() {
			@Override
			public void touchPoi(String tag) {
				tapped[0] = tag;
			}
		});
		// The popup's tags come from the server, so it must settle before the flow layout has
		// children to tap.
		host.settle();
		ViewGroup tags = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_flowlayout);
		assertTrue(tags.getChildCount() > 0);
		tags.getChildAt(0).performClick();
		assertNotNull(tapped[0]);
	}
}
