package cn.zalterix.kachang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.zalterix.kachang.common.App;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.ActivityManagerUtils;
import cn.zalterix.kachang.common.utils.Utils_SharedPreferences;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Server;

/**
 * The app in its host for a test: the replacement server on a free port (kachang.server points at
 * it), a fresh install's state (no stored user, the application's start-up run again over cleared
 * singletons), and the launcher built from the manifest.
 */
public final class AppHost {
	private static final long SETTLE_MS = 10_000;

	private final Server server;

	private AppHost(Server server) {
		this.server = server;
	}

	public static AppHost start() {
		Server server;
		try {
			server = Server.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("kachang.server", server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		reset(app);
		// the framework ran onCreate before the test over the singletons of earlier tests: run it again on a clean slate
		app.onCreate();
		return new AppHost(server);
	}

	public Server server() {
		return server;
	}

	/** As LoginPhoneActivity.getUserInfo: a server-issued token, the current user read with it, stored logged in. */
	public void loginAs(String userId) {
		String token;
		synchronized (server.state()) {
			token = server.state().issueToken(userId);
		}
		Request request = new Request.Builder().url(server.baseUrl() + "/v1/zhida/accounts/currentuser")
				.header("Source", "303").header("Token", token).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			UserInfo userInfo = HttpJsonCommonParser.getResponse(response.body().string(), UserInfo.class);
			userInfo.setToken(token);
			userInfo.setLogin(true);
			UserInfo.setUserInfo(userInfo);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		OKHttpUtil.getInstance().setHeaderStatic("Token", token); // as App.onCreate does for a stored user
	}

	/** Builds the manifest's MAIN/LAUNCHER activity, runs its delay, and returns the screen it opens. */
	public Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) throw new AssertionError("the manifest names no launcher");
		main.setClassName(app, launchers.get(0).activityInfo.name);
		Activity welcome = build(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // WelcomeActivity waits 500 ms (xuanke's 2 s)
		return next(welcome);
	}

	/** Builds, creates and resumes the activity {@code a} started last, then settles. */
	public Activity next(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) throw new AssertionError(a.getClass().getSimpleName() + " started no activity");
		return build(intent);
	}

	private Activity build(Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Idles the main looper until the app's OkHttp calls are done and their replies delivered (10 s at most). */
	/** Idles the main looper until the condition holds (a player works on its own thread). */
	public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void settle() {
		Dispatcher dispatcher = ((OkHttpClient) get(OKHttpUtil.class, "mOkHttpClient", OKHttpUtil.getInstance())).dispatcher();
		long end = System.currentTimeMillis() + SETTLE_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) return;
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("HTTP calls still pending after 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void stop() {
		server.stop();
		System.clearProperty("kachang.server");
		reset(RuntimeEnvironment.getApplication());
	}

	/** Clears the stored user, the app's preferences and every singleton that would carry them into the next test. */
	private static void reset(Application app) {
		app.getSharedPreferences("kachang", Context.MODE_PRIVATE).edit().clear().commit();
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit(); // xuanke's stored login
		set(Utils_SharedPreferences.class, "instance", null); // bound to an earlier test's application
		set(ActivityManagerUtils.class, "instance", null);
		UserInfo.userInfo = null;
		App.golbelInterface = null;
		AppContext.loginBean = null; // the xuanke module's session
		AppContext.userInfoBean = null;
		AppContext.kuserInfo = null;
		AppContext.currentActivity = null;
		ShareedPreferenceTool.destroy(); // the drafts' store, cached from an earlier test's application
		OKHttpUtil http = OKHttpUtil.getInstance();
		http.getHeadermap().clear();
		((Map<?, ?>) get(OKHttpUtil.class, "prefHeaders", http)).clear();
		http.setCallBackInterceptor(null);
	}

	private static Object get(Class<?> cls, String name, Object owner) {
		try {
			return field(cls, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> cls, String name, Object value) {
		try {
			field(cls, name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
