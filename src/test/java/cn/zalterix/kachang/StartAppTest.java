/*
 * Starts the app as a user would, against the server that AppHost brings up before each test and
 * stops after it, then prints the screen it lands on and the texts of its visible list. newUser
 * expects the login screen. storedUser logs in first and checks that the home screen lists every
 * audited answerer the server holds. module builds the xuanke module's own welcome screen and
 * checks that the top row is the server's best-ranked published work. print, shownList and texts
 * walk the view tree, so each check rests only on what is drawn.
 */
package cn.zalterix.kachang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.zalterix.kachang.common.activity.ui.LoginActivity;
import cn.zalterix.kachang.common.activity.ui.MainActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import com.zalterix.sdk.xuanke.MyApplication;
import stubserver.State;

/**
 * The app's start as a user meets it, against the replacement server; prints the screen that shows
 * and what it lists (README "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	private AppHost host;

	@Before
	public void setUp() {
		// A fresh host for each test, so no test sees another's server, stored user or singletons.
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		// Stops the server, clears the kachang.server property and resets the singletons, so the
		// next test starts clean.
		host.stop();
	}

	@Test
	public void newUser() {
		// No user is stored, so the screen the launcher opens next must be the login screen.
		Activity a = host.launch();
		print(a);
		assertEquals(LoginActivity.class, a.getClass());
	}

	@Test
	public void storedUser() {
		// The user id can be chosen with the start.user system property and is u1 otherwise;
		// logging in before launch makes the app start with a stored user.
		host.loginAs(System.getProperty("start.user", "u1"));
		System.out.println("[start] stored user: " + UserInfo.getUserInfo().getFullName());
		Activity a = host.launch();
		List<String> rows = print(a);
		assertEquals(MainActivity.class, a.getClass());
		// The home screen must open on the first page of its pager.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.content_viewpager)).getCurrentItem());
		// 发现 › 牛人 lists the server's audited answerers
		List<String> answerers = new ArrayList<>();
		// The server's state is also changed by its request threads, so it is read under its own
		// lock.
		synchronized (host.server().state()) {
			for (State.User u : host.server().state().users.values()) if (u.type == 2 && u.isAudit == 1) answerers.add(u.fullName);
		}
		// rows holds only the list's laid-out children, so this count assumes every answerer fits
		// on the screen.
		assertEquals(answerers.size(), rows.size());
		for (String name : answerers) assertTrue(name + " in " + rows, rows.toString().contains(name));
	}

	@Test
	@Config(application = MyApplication.class) // the module's own start: one manifest holds one application
	public void module() {
		// Built directly because launch() follows the kachang manifest's launcher, not this
		// module's welcome screen.
		Activity welcome = Robolectric.buildActivity(com.zalterix.sdk.xuanke.activity.WelcomeActivity.class).setup().get();
		// Idling three seconds lets the welcome screen's delayed start run; host.next then builds
		// the screen it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // its 2 s delay
		Activity a = host.next(welcome);
		List<String> rows = print(a);
		assertEquals(com.zalterix.sdk.xuanke.activity.MainActivity.class, a.getClass());
		// 广场 lists the server's published works, most praised first
		List<State.Work> works = new ArrayList<>();
		synchronized (host.server().state()) {
			for (State.Work w : host.server().state().works.values()) if (w.push == 1) works.add(w);
		}
		// Most praised first, ties broken by most read: praise 5/read 1 comes before praise 3/read
		// 9, which comes before praise 3/read 2.
		works.sort((x, y) -> y.praiseCnt != x.praiseCnt ? y.praiseCnt - x.praiseCnt : y.readCnt - x.readCnt);
		// Only the first row is checked, against the title of the first work after sorting; the
		// rows are printed if it fails.
		assertTrue(rows.toString(), !rows.isEmpty() && rows.get(0).contains(works.get(0).title));
	}

	/** Prints the screen and the rows of the list it shows; returns those rows. */
	static List<String> print(Activity a) {
		List<String> rows = new ArrayList<>();
		// The first RecyclerView with a visible area, found depth-first, is taken as the list the
		// screen shows.
		RecyclerView list = shownList(a.getWindow().getDecorView());
		if (list != null) {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Each child of the list is one row: its texts, gathered without the on-screen
				// test, joined with " | "; rows with no text are dropped.
				String row = String.join(" | ", texts(list.getChildAt(i), new ArrayList<>(), false));
				if (!row.isEmpty()) rows.add(row);
			}
		}
		System.out.println("[start] screen: " + a.getClass().getName());
		// With onScreen true, texts skips every RecyclerView, so this line shows the rest of the
		// screen and the list appears only in the list lines.
		System.out.println("[start] shows: " + texts(a.getWindow().getDecorView(), new ArrayList<>(), true));
		for (String row : rows) System.out.println("[start] list: " + row);
		return rows;
	}

	private static RecyclerView shownList(View v) {
		// A list that is hidden or off screen has no visible rect, so it is passed over, but its
		// children are still searched.
		if (v instanceof RecyclerView && v.getGlobalVisibleRect(new Rect())) return (RecyclerView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		return null;
	}

	private static List<String> texts(View v, List<String> out, boolean onScreen) {
		if (v instanceof RecyclerView && onScreen) return out;
		// A TextView counts when it is shown and not empty; with onScreen it must also have a
		// visible area.
		if (v instanceof TextView && v.isShown() && (!onScreen || v.getGlobalVisibleRect(new Rect())) && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out, onScreen);
		}
		return out;
	}
}
