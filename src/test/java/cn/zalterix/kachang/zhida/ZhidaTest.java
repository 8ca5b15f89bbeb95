package cn.zalterix.kachang.zhida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.zalterix.kachang.AppHost;
import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.MainActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.TimeUtils;
import cn.zalterix.kachang.zhida.activity.ZhidaAllTagsActivity;
import cn.zalterix.kachang.zhida.activity.ZhidaMyAnswerActivity;
import cn.zalterix.kachang.zhida.adapter.ZhiDaWDAdapter;
import cn.zalterix.kachang.zhida.fragment.ZhiDaQAFragment;
import cn.zalterix.kachang.zhida.fragment.ZhiDaWDItemFragment;
import cn.zalterix.kachang.zhida.fragment.ZhiDaZHRFragment;
import cn.zalterix.kachang.zhida.fragment.ZhiDaZRFragment;
import cn.zalterix.kachang.zhida.model.ZhiDaMineBean;
import com.zalterix.sdk.xuanke.voicebroadcast.AudioManagerXk;
import stubserver.State;

/**
 * The 智答 tab against the replacement server: the question feed (M12), experts by catalog (M13),
 * 我的 (M14), answering by voice or refusing (M15), the hosted ZhiDaZHRFragment (M32), and the
 * rules they rest on. Robolectric's MediaRecorder stands in for the microphone; the test writes
 * the recorded bytes and sets the recorder's elapsed seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhidaTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = AppHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45_000, 0));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	// ---- M12 问题 ----

	@Test
	public void questionFeedSortsPagesAndOpensTheQuestion() {
		synchronized (host.server().state()) {
			for (int i = 0; i < 11; i++) {
				State.Question q = new State.Question();
				q.pid = "p" + i;
				q.requesterId = "u1";
				q.answererId = "a2";
				q.content = "问题" + i;
				q.status = 2;
				q.audioLength = 40;
				q.createTime = 1720000000000L + i;
				q.freeEndTime = 1;
				host.server().state().questions.put(q.pid, q);
			}
		}
		Activity main = launchAs("u1");
		ZhiDaQAFragment qa = fragment(main, ZhiDaQAFragment.class);
		RecyclerView list = qa.getView().findViewById(R.id.yxt_kc_zhida_recyc);
		assertEquals("header + a page of 10", 11, list.getAdapter().getItemCount());
		assertEquals("问题10", text(row(list, 1), R.id.title_eaves));

		System.setProperty("kachang.server", "http://127.0.0.1:1"); // the network drops
		list.scrollBy(0, 100_000); // to the bottom: load more, which fails
		host.settle();
		System.setProperty("kachang.server", host.server().baseUrl());
		list.scrollBy(0, -100);
		list.scrollBy(0, 100_000);
		host.settle();
		assertEquals("header + all 14", 15, list.getAdapter().getItemCount());
		((BGARefreshLayout) qa.getView().findViewById(R.id.refreshLayout)).beginRefreshing(); // pull down
		list.scrollBy(0, -600); // and scroll back up while the first page reloads
		host.settle();
		assertEquals("header + the first 10 again", 11, list.getAdapter().getItemCount());

		row(list, 0).findViewById(R.id.popular).performClick(); // back at the top, the sort header
		ShadowDialog.getLatestDialog().onBackPressed(); // the loading closed, the list scrolled while it loads
		list.scrollBy(0, 600);
		host.settle();
		View top = row(list, 1);
		assertEquals("职业教育的未来在哪里?", text(top, R.id.title_freevoice)); // 80 listens, still free to hear
		assertEquals("52''", text(top, R.id.duration_free));
		assertEquals("李博士 | 教育研究员", text(top, R.id.name_freevoice));

		row(list, 0).findViewById(R.id.listening).performClick();
		host.settle();
		assertEquals("what 小明 listened to", 3, list.getAdapter().getItemCount());
		row(list, 1).performClick();
		assertEquals("https://web.media.example/#/question/detail_q1?token=" + UserInfo.getUserInfo().getToken(),
				webUrl(main));
	}

	// ---- M13 找人 ----

	@Test
	public void expertsOfTheChosenCatalogOpenTheirPage() {
		Activity main = launchAs("u1");
		ZhiDaZRFragment zr = fragment(main, ZhiDaZRFragment.class);
		GridView grid = zr.getView().findViewById(R.id.zhida_zhaoren_gv);
		assertEquals("6 catalogs + 所有 + 全部", 8, grid.getAdapter().getCount());
		assertTrue("所有 is chosen", cell(grid, 6).isSelected());
		RecyclerView experts = zr.getView().findViewById(R.id.rv_recyclerview_data);
		assertEquals(2, experts.getAdapter().getItemCount());
		View first = row(experts, 0);
		assertEquals("张老师", text(first, R.id.title1));
		assertEquals("12个回答, 2人收听", text(first, R.id.title3));
		assertEquals("小明 listens to 张老师", View.VISIBLE, first.findViewById(R.id.listen_on).getVisibility());
		assertEquals(View.VISIBLE, row(experts, 1).findViewById(R.id.listen_off).getVisibility());

		cell(grid, 2).performClick(); // 教育
		host.settle();
		assertTrue(cell(grid, 2).isSelected());
		assertEquals(1, experts.getAdapter().getItemCount());
		assertEquals("李博士", text(row(experts, 0), R.id.title1));
		row(experts, 0).performClick();
		assertEquals("https://answers.example/#/daren/a2?token=" + UserInfo.getUserInfo().getToken(), webUrl(main));
	}

	@Test
	public void expertPagesNeitherSkipNorMixCatalogs() {
		synchronized (host.server().state()) {
			for (int i = 0; i < 20; i++) {
				State.User u = new State.User();
				u.userId = "n" + i;
				u.fullName = "答主" + i;
				u.title = "讲师";
				u.type = 2;
				u.isAudit = 1;
				host.server().state().users.put(u.userId, u);
			}
		}
		Activity main = launchAs("u1");
		ZhiDaZRFragment zr = fragment(main, ZhiDaZRFragment.class);
		GridView grid = zr.getView().findViewById(R.id.zhida_zhaoren_gv);
		RecyclerView experts = zr.getView().findViewById(R.id.rv_recyclerview_data);
		cell(grid, 1).performClick(); // 职场, then back to 所有 before 职场's experts arrive
		cell(grid, 6).performClick();
		host.settle();
		assertEquals("所有's first page alone", 10, experts.getAdapter().getItemCount());

		System.setProperty("kachang.server", "http://127.0.0.1:1"); // the network drops
		experts.scrollBy(0, 100_000); // to the bottom: the next page fails to come
		host.settle();
		System.setProperty("kachang.server", host.server().baseUrl());
		experts.scrollBy(0, -100);
		experts.scrollBy(0, 100_000);
		host.settle();
		assertEquals(20, experts.getAdapter().getItemCount());
	}

	@Test
	public void catalogChosenInAllTagsComesBackAndFilters() {
		Activity main = launchAs("u1");
		ZhiDaZRFragment zr = fragment(main, ZhiDaZRFragment.class);
		GridView grid = zr.getView().findViewById(R.id.zhida_zhaoren_gv);
		RecyclerView experts = zr.getView().findViewById(R.id.rv_recyclerview_data);

		Activity tags = openAllTags(main, grid);
		assertEquals("every catalog", 8, ((GridView) tags.findViewById(R.id.zhida_all_tags_gv)).getAdapter().getCount());
		pickTag(main, tags, 1); // 职场, also in the grid
		assertTrue(cell(grid, 1).isSelected());
		assertEquals(2, experts.getAdapter().getItemCount());

		pickTag(main, openAllTags(main, grid), 7); // 营销, beyond the grid's six
		for (int i = 0; i < 8; i++) assertFalse(cell(grid, i).isSelected());
		assertEquals(0, experts.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, zr.getView().findViewById(R.id.empty_tip_zhaoren).getVisibility());
	}

	@Test
	public void recreatedWhileTheTagsAreOpenTheExpertsKeepOneListAndTakeTheChosenCatalog() {
		host.loginAs("u1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		host.settle();
		Activity main = controller.get();
		((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick(); // 智答
		host.settle();
		Activity tags = openAllTags(main, fragment(main, ZhiDaZRFragment.class).getView().findViewById(R.id.zhida_zhaoren_gv));
		int requestCode = shadowOf(main).getNextStartedActivityForResult().requestCode;
		((GridView) tags.findViewById(R.id.zhida_all_tags_gv)).getChildAt(1).findViewById(R.id.zhida_zhaoren_class_tv).performClick(); // 职场
		synchronized (host.server().state()) { // the phone turned meanwhile; the choice is back before the catalogs
			controller.recreate();
			main = controller.get();
			shadowOf(main).callOnActivityResult(requestCode, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		}
		host.settle();

		View zr = fragment(main, ZhiDaZRFragment.class).getView();
		assertEquals("one list", 1, ((ViewGroup) zr.findViewById(R.id.fragmnet_add)).getChildCount());
		assertEquals("职场's experts", 2, ((RecyclerView) zr.findViewById(R.id.rv_recyclerview_data)).getAdapter().getItemCount());
	}

	// ---- M14 我的 ----

	@Test
	public void myAnswersQuestionsAndListensForAnAuditedAnswerer() {
		Activity main = launchAs("a1");
		ZhiDaWDItemFragment wd = myPage(main);
		View header = wd.getView().findViewById(R.id.zhida_wode_name).getRootView();
		assertEquals("张老师", text(header, R.id.zhida_wode_name));
		assertEquals("2人收听", text(header, R.id.zhida_wode_listen));
		assertEquals("产品经理", text(header, R.id.zhida_wode_title));
		GridView tabs = wd.getView().findViewById(R.id.zhida_zhaoren_gv);
		assertEquals("我答", text(cell(tabs, 0), R.id.zhida_zhaoren_class_tv));
		assertEquals(3, tabs.getAdapter().getCount());
		assertEquals(View.GONE, wd.getView().findViewById(R.id.shenqin_layout).getVisibility());

		RecyclerView list = wd.getView().findViewById(R.id.rv_recyclerview_data);
		assertEquals("header + 7 questions put to 张老师", 8, list.getAdapter().getItemCount());
		View pending = row(list, 1);
		assertEquals("李博士", text(pending, R.id.title1));
		assertEquals("￥9.9", text(pending, R.id.title2));
		assertEquals("待回答", text(pending, R.id.zhida_wode_status));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.zhida_mysecret).getVisibility());
		pending.performClick();
		Intent answer = shadowOf(main).getNextStartedActivity();
		assertEquals(ZhidaMyAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("q8", ((ZhiDaMineBean) answer.getSerializableExtra("item")).getPid());

		cell(tabs, 2).performClick(); // 我听
		host.settle();
		assertEquals(2, list.getAdapter().getItemCount());
		View listened = row(list, 1);
		assertEquals("李博士 | 教育研究员", text(listened, R.id.title1));
		assertEquals("听过 80", text(listened, R.id.zhida_wode_status));
		listened.performClick();
		assertEquals("https://answers.example/#/question/detail_q6?token=" + UserInfo.getUserInfo().getToken(), webUrl(main));
	}

	@Test
	public void othersSeeTheirQuestionsAndTheApplyRowOrPendingAudit() {
		Activity main = launchAs("u1");
		ZhiDaWDItemFragment wd = myPage(main);
		GridView tabs = wd.getView().findViewById(R.id.zhida_zhaoren_gv);
		assertEquals(2, tabs.getAdapter().getCount());
		assertEquals("我问", text(cell(tabs, 0), R.id.zhida_zhaoren_class_tv));
		RecyclerView list = wd.getView().findViewById(R.id.rv_recyclerview_data);
		assertEquals("header + the 5 questions 小明 asked", 6, list.getAdapter().getItemCount());
		row(list, 1).performClick();
		assertEquals("https://answers.example/#/my/question/q2?token=" + UserInfo.getUserInfo().getToken(), webUrl(main));
		View apply = wd.getView().findViewById(R.id.shenqin_layout);
		assertEquals(View.VISIBLE, apply.getVisibility());
		apply.performClick();
		assertEquals("https://zhida.example/?#/account/info?token=" + UserInfo.getUserInfo().getToken(), webUrl(main));
		host.stop();

		host = AppHost.start();
		wd = myPage(launchAs("a3")); // applied, not yet audited
		assertEquals("审核中", text(wd.getView(), R.id.shenqin_tv));
		assertEquals(2, ((GridView) wd.getView().findViewById(R.id.zhida_zhaoren_gv)).getAdapter().getCount());
	}

	// ---- M15 answer by voice, or refuse ----

	@Test
	public void answerByVoiceAfterListeningAndRecordingAgain() throws Exception {
		Activity main = launchAs("a1");
		ZhiDaWDItemFragment wd = myPage(main);
		RecyclerView list = wd.getView().findViewById(R.id.rv_recyclerview_data);
		row(list, 1).performClick(); // q8, pending
		Activity answer = host.next(main);
		assertEquals("私密提问:团队管理的难点?", text(answer.getWindow().getDecorView(), R.id.content_myanser));

		record(answer, 45f);
		assertEquals("00:45", text(answer.getWindow().getDecorView(), R.id.tv_voice_duration));
		View listen = answer.findViewById(R.id.linear_voice_listening);
		listen.performClick();
		assertEquals("停止", text(answer.getWindow().getDecorView(), R.id.tv_voice_listening));
		listen.performClick();
		assertEquals("试听", text(answer.getWindow().getDecorView(), R.id.tv_voice_listening));

		answer.findViewById(R.id.linear_voice_record_again).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.zalterix.sdk.ui.R.id.confirm_btn).performClick();
		assertEquals(View.GONE, answer.findViewById(R.id.linear_voice_submit).getVisibility());
		record(answer, 50f);
		answer.findViewById(R.id.linear_voice_submit).performClick();
		host.settle();

		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
		synchronized (host.server().state()) {
			State.Question q = host.server().state().question("q8");
			assertEquals(2, q.status);
			assertEquals(50, q.audioLength);
			assertNotNull(host.server().state().files.get(q.audioUrl.substring(q.audioUrl.lastIndexOf('/') + 1)));
		}
		returnTo(main);
		assertEquals("已回答", text(row(list, 1), R.id.zhida_wode_status));
	}

	@Test
	public void refusingAsksForAReason() {
		Activity main = launchAs("a1");
		RecyclerView list = myPage(main).getView().findViewById(R.id.rv_recyclerview_data);
		row(list, 2).performClick(); // q2, pending
		Activity answer = host.next(main);
		answer.findViewById(R.id.zhida_accept).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(com.zalterix.sdk.ui.R.id.content_input_et)).setText("不在回答范围内");
		ask.findViewById(com.zalterix.sdk.ui.R.id.confirm_btn).performClick();
		host.settle();

		assertEquals("已经拒绝", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		synchronized (host.server().state()) {
			State.Question q = host.server().state().question("q2");
			assertEquals(3, q.status);
			assertEquals("不在回答范围内", q.refuseContent);
		}
		returnTo(main);
		assertEquals("拒绝回答", text(row(list, 2), R.id.zhida_wode_status));
	}

	@Test
	public void answerMustLastThirtyToSixtySeconds() throws Exception {
		host.loginAs("a1");
		Intent bridge = new Intent(RuntimeEnvironment.getApplication(), ZhidaMyAnswerActivity.class).putExtra("pid", "q2"); // as the web bridge opens it
		Activity answer = Robolectric.buildActivity(ZhidaMyAnswerActivity.class, bridge).setup().get();
		host.settle();
		assertEquals("转行做产品需要准备什么?", text(answer.getWindow().getDecorView(), R.id.content_myanser));

		record(answer, 20f);
		answer.findViewById(R.id.linear_voice_submit).performClick();
		host.settle();
		TextView tip = ShadowDialog.getLatestDialog().findViewById(com.zalterix.sdk.ui.R.id.content_tv);
		assertTrue(tip.getText().toString().startsWith("语音不足30秒"));

		record(answer, 1.5f); // kept by the recorder, refused by the server
		answer.findViewById(R.id.linear_voice_submit).performClick();
		host.settle();
		assertEquals("录音时间范围必须在30秒和60秒之间", ShadowToast.getTextOfLatestToast());
		assertFalse(answer.isFinishing());
		synchronized (host.server().state()) {
			assertEquals(1, host.server().state().question("q2").status);
		}

		record(answer, 61f, false); // the recorder stops by itself at 60 s and keeps 60
		answer.findViewById(R.id.linear_voice_submit).performClick();
		host.settle();
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		synchronized (host.server().state()) {
			assertEquals(60, host.server().state().question("q2").audioLength);
		}
	}

	@Test
	public void answerAndRefuseBeforeTheQuestionHasLoaded() throws Exception {
		host.loginAs("a1");
		Activity answer, refuse;
		synchronized (host.server().state()) { // the questions stay on their way; the user closes the loading
			answer = openByPid("q8");
			record(answer, 45f);
			answer.findViewById(R.id.linear_voice_submit).performClick();
			refuse = openByPid("q2");
			refuse.findViewById(R.id.zhida_accept).performClick();
			ShadowDialog.getLatestDialog().findViewById(com.zalterix.sdk.ui.R.id.confirm_btn).performClick();
		}
		host.settle();
		assertTrue(answer.isFinishing());
		assertTrue(refuse.isFinishing());
		synchronized (host.server().state()) {
			assertEquals(2, host.server().state().question("q8").status);
			assertEquals(3, host.server().state().question("q2").status);
		}
	}

	private static Activity openByPid(String pid) { // as the web bridge opens it
		Intent bridge = new Intent(RuntimeEnvironment.getApplication(), ZhidaMyAnswerActivity.class).putExtra("pid", pid);
		Activity a = Robolectric.buildActivity(ZhidaMyAnswerActivity.class, bridge).setup().get();
		ShadowDialog.getLatestDialog().onBackPressed();
		return a;
	}

	// ---- M32 ZhiDaZHRFragment, when a caller hosts it ----

	@Test
	public void hostedZhrFragmentShowsCatalogsAndExperts() {
		FragmentActivity main = (FragmentActivity) launchAs("u1");
		ZhiDaZHRFragment zhr = new ZhiDaZHRFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, zhr).commitNow();
		host.settle();
		GridView grid = zhr.getView().findViewById(R.id.zhida_zhaoren_gvs);
		assertNotNull("the header grid is in the list", grid);
		assertEquals(8, grid.getAdapter().getCount());
		RecyclerView experts = zhr.getView().findViewById(R.id.rv_recyclerview_data);
		assertEquals("header + 2 audited answerers", 3, experts.getAdapter().getItemCount());
		assertEquals("李博士", text(row(experts, 1), R.id.title1)); // newest first
	}

	// ---- rules ----

	@Test
	public void statusLabelsOfMyRows() {
		String[] labels = {"已撤回", "待回答", "已回答", "拒绝回答", "", "", "", "", "", "已删除"};
		List<ZhiDaMineBean> beans = new ArrayList<>();
		for (int status = 0; status < labels.length; status++) {
			beans.add(new Gson().fromJson("{\"pid\":\"x\",\"status\":" + status + ",\"majiaId\":\"\",\"requesterImageUrl\":\"http://h/a\",\"createTime\":\"2024-01-01 00:00:00.0\"}", ZhiDaMineBean.class));
		}
		ZhiDaWDAdapter adapter = new ZhiDaWDAdapter(RuntimeEnvironment.getApplication(), beans, "0");
		ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int status = 0; status < labels.length; status++) {
			ZhiDaWDAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
			adapter.onBindViewHolder(holder, status);
			assertEquals("status " + status, labels[status], holder.zhida_wode_status.getText().toString());
		}
	}

	@Test
	public void relativeTimeOfARow() {
		String pattern = "yyyy-MM-dd HH:mm:ss.S";
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
		long now = System.currentTimeMillis();
		assertEquals("刚刚", TimeUtils.GetTimeDifference(f.format(new Date(now - 20_000)), pattern));
		assertEquals("5分钟前", TimeUtils.GetTimeDifference(f.format(new Date(now - 5 * 60_000 - 1_000)), pattern));
		assertEquals("3小时前", TimeUtils.GetTimeDifference(f.format(new Date(now - 3 * 3600_000 - 1_000)), pattern));
		assertEquals("2天前", TimeUtils.GetTimeDifference(f.format(new Date(now - 2 * 86400_000L - 1_000)), pattern));
		assertEquals("2024-06-01", TimeUtils.GetTimeDifference("2024-06-01 08:00:00.0", pattern));
		assertEquals("", TimeUtils.GetTimeDifference(null, pattern));
	}

	// ---- helpers ----

	private Activity launchAs(String userId) {
		host.loginAs(userId);
		Activity main = host.launch();
		((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick(); // 智答
		host.settle();
		return main;
	}

	private ZhiDaWDItemFragment myPage(Activity main) {
		main.findViewById(R.id.square_rb3).performClick(); // 我的
		host.settle();
		for (Fragment f : fragment(main, cn.zalterix.kachang.zhida.fragment.ZhiDaWDFragment.class).getChildFragmentManager().getFragments()) {
			if (f instanceof ZhiDaWDItemFragment) return (ZhiDaWDItemFragment) f;
		}
		throw new AssertionError("我的 hosts no list");
	}

	private static <T extends Fragment> T fragment(Activity main, Class<T> cls) {
		T found = find(((FragmentActivity) main).getSupportFragmentManager(), cls);
		if (found == null) throw new AssertionError("no " + cls.getSimpleName());
		return found;
	}

	/** The first fragment of the class in the manager or, depth first, in its fragments' child managers. */
	private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
		for (Fragment f : fm.getFragments()) {
			T found = cls.isInstance(f) ? cls.cast(f) : find(f.getChildFragmentManager(), cls);
			if (found != null) return found;
		}
		return null;
	}

	private static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		assertNotNull("row " + position, holder);
		return holder.itemView;
	}

	private static View cell(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.zhida_zhaoren_class_tv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String webUrl(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(CommonWebViewActivity.key_url);
	}

	private Intent allTagsRequest;

	private Activity openAllTags(Activity main, GridView grid) {
		cell(grid, 7).performClick(); // 全部
		allTagsRequest = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(ZhidaAllTagsActivity.class.getName(), allTagsRequest.getComponent().getClassName());
		return host.next(main);
	}

	/** Taps a catalog in ZhidaAllTagsActivity and hands its result back to the screen that asked. */
	private void pickTag(Activity main, Activity tags, int position) {
		GridView all = tags.findViewById(R.id.zhida_all_tags_gv);
		all.getChildAt(position).findViewById(R.id.zhida_zhaoren_class_tv).performClick();
		assertTrue(tags.isFinishing());
		shadowOf(main).receiveResult(allTagsRequest, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		host.settle();
	}

	/** The user leaves the answer screen and the main screen comes back to the front. */
	private void returnTo(Activity main) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		host.settle();
	}

	/**
	 * Taps record, lets "the microphone" write a recording, sets the recorder's elapsed time, taps
	 * stop (or lets the recorder stop itself), and waits until the recording is kept.
	 */
	private void record(Activity screen, float seconds) throws Exception {
		record(screen, seconds, true);
	}

	private void record(Activity screen, float seconds, boolean tapStop) throws Exception {
		screen.findViewById(R.id.im_voice_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String path = AudioManagerXk.getInstance(Environment.getExternalStorageDirectory() + "/ldm_voice").getCurrentFilePath();
		Files.write(new File(path).toPath(), new byte[4000]);
		Object recorder = field(screen.findViewById(R.id.fragment_voice), "pressToSpeakUtils");
		Field elapsed = recorder.getClass().getDeclaredField("mTime");
		elapsed.setAccessible(true);
		elapsed.setFloat(recorder, seconds);
		if (tapStop) screen.findViewById(R.id.linear_voice_listening).performClick(); // "停止"
		for (int i = 0; i < 200 && (Boolean) recorder.getClass().getMethod("isRecording").invoke(recorder); i++) {
			Thread.sleep(20); // the recorder stops on a thread of its own
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
