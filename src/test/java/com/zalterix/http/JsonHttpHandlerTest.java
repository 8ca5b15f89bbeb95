/*
 * Tests HttpUtil's reply dispatch and JsonHttpHandler in two ways: by feeding status codes and
 * bodies straight to HttpUtil.onSuccessMy, and by making real calls to a local stub server.
 * recorder() builds a handler that adds one line per callback to calls, and each callback calls
 * super first, so the base handler's clean-listener and toast behaviour still runs. For network
 * calls, call() starts a request and idles the main looper until the expected number of new lines
 * appears. reset undoes the global clean listener, the error messages and the server property so
 * the next test starts without them.
 */
package com.zalterix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.zalterix.comment.utils.CommentConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Server;

/**
 * HttpUtil's routing of replies to JsonHttpHandler, the handler's token-expiry detection and
 * error-key toasts, and a host's calls (every verb, the uploads, downloads, token expiry, no network)
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpHandlerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Lines of the form "<kind> <body>", one per handler callback, compared in order by the tests.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * How many times a clean listener has fired, either the handler's own or the global one.
	 */
	private int cleaned;
	private volatile boolean finished;

	@After
	public void reset() {
		// These are set through HttpUtil's static setters, so each test's values would otherwise
		// carry over into the next test.
		HttpUtil.setCleanListener(null);
		HttpUtil.initErrorMsg("", "");
		System.clearProperty("kachang.server");
	}

	private JsonHttpHandler recorder() {
		// HttpUtil needs a context for its toasts and string resources before any reply is
		// handled.
		HttpUtil.setContext(context);
		return new JsonHttpHandler() {
			public void onSuccessJSONObject(int status, JSONObject response) {
				super.onSuccessJSONObject(status, response);
				calls.add("object " + response);
			}

			public void onSuccessJSONArray(int status, JSONArray response) {
				super.onSuccessJSONArray(status, response);
				calls.add("array " + response);
			}

			public void onSuccess(int status, String response) {
				super.onSuccess(status, response);
				calls.add("plain " + response);
			}

			public void onFailure(int status, String response) {
				super.onFailure(status, response);
				calls.add("failure " + status + " " + response);
			}

			public void onFinish() {
				finished = true;
			}
		};
	}

	@Test
	public void repliesAreRoutedByTheirShape() {
		JsonHttpHandler h = recorder();
		// A 2xx body starting with "{" goes to onSuccessJSONObject and one starting with "["
		// (spaces trimmed) to onSuccessJSONArray. An empty body arrives as plain text, and a null
		// body becomes an empty object. Any non-2xx status goes to onFailure with the raw body,
		// whether or not there is one.
		HttpUtil.onSuccessMy(200, "{\"a\":1}", h);
		HttpUtil.onSuccessMy(200, " [1,2] ", h);
		HttpUtil.onSuccessMy(204, "", h);
		HttpUtil.onSuccessMy(201, null, h);
		HttpUtil.onSuccessMy(404, "{\"b\":2}", h);
		HttpUtil.onSuccessMy(502, null, h); // a failure with no body
		assertEquals(Arrays.asList("object {\"a\":1}", "array [1,2]", "plain ", "object {}", "failure 404 {\"b\":2}", "failure 502 null"), calls);

		// a 2xx body that looks like JSON but does not parse: first the raw text, then a failure
		calls.clear();
		HttpUtil.onSuccessMy(200, "{bad", h);
		assertEquals("plain {bad", calls.get(0));
		// The failure keeps status 200 and carries the parse exception's text as its body.
		assertTrue(calls.get(1), calls.get(1).startsWith("failure 200 org.json.JSONException"));
	}

	@Test
	public void expiredTokenClearsTheLoginAndErrorKeysBecomeToasts() {
		JsonHttpHandler h = recorder();
		// This listener belongs to the handler; the global one set through HttpUtil is tested
		// further down.
		h.setCleanListener(() -> cleaned++);
		HttpUtil.onSuccessMy(200, "{\"msg\":\"ok\"}", h);
		assertEquals(0, cleaned);
		// Only token errors count: "ok" leaves cleaned at 0, while "Token is invalid" in an object
		// and "Token is empty" in an array fire the listener once each, giving 2.
		HttpUtil.onSuccessMy(200, "{\"msg\":\"Token is invalid\"}", h);
		HttpUtil.onSuccessMy(200, "[\"Token is empty\"]", h);
		assertEquals(2, cleaned);
		// A 401 with key global.user.kicked.out also fires the listener, making 3, and toasts the
		// chongxindenglu string.
		HttpUtil.onSuccessMy(401, "{\"error\":{\"key\":\"global.user.kicked.out\"}}", h);
		assertEquals(3, cleaned);
		assertEquals(context.getString(R.string.chongxindenglu), ShadowToast.getTextOfLatestToast());

		Locale locale = Locale.getDefault();
		try {
			// The first map serves the Chinese locale and the second the others; the toast follows
			// the default locale at the moment the reply is handled.
			HttpUtil.initErrorMsg("{\"apis.x\":\"验证码错误\"}", "{\"apis.x\":\"Wrong code\"}");
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			HttpUtil.onSuccessMy(400, "{\"error\":{\"key\":\"apis.x\",\"message\":\"m\"}}", h);
			assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
			Locale.setDefault(Locale.US);
			HttpUtil.onSuccessMy(400, "{\"error\":{\"key\":\"apis.x\",\"message\":\"m\"}}", h);
			assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
		} finally {
			Locale.setDefault(locale);
		}
		// Error-key replies with status 400 do not fire the listener, so the count stays at 3.
		assertEquals(3, cleaned);
	}

	/** Runs one call and idles the main looper until the handler has answered n more times. */
	private void call(int n, Runnable request) throws Exception {
		// The target counts from the current size, so lines recorded earlier cannot satisfy the
		// wait.
		int target = calls.size() + n;
		request.run();
		long end = System.currentTimeMillis() + 10000;
		// Replies reach the handler through the main looper, which Robolectric only runs when
		// idled, so the loop idles every 5 ms for up to 10 s.
		while (calls.size() < target && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", calls.size() >= target);
	}

	private String last() {
		return calls.get(calls.size() - 1);
	}

	@Test
	public void hostCallsReachTheReplacementServer() throws Exception {
		Server server = Server.start(0);
		try {
			System.setProperty("kachang.server", server.baseUrl());
			String token;
			synchronized (server.state()) {
				token = server.state().issueToken(server.state().users.values().iterator().next().userId);
			}
			SharedPreferences prefs = context.getSharedPreferences("host", Context.MODE_PRIVATE);
			prefs.edit().putString("TOKEN", token).commit();
			// The token is taken from these "host" preferences, written just above as TOKEN, so
			// the server sees requests from the user it issued the token to.
			HttpUtil.initData(context, "503", "50", "1.0", "1.0", "zh", prefs);
			final JsonHttpHandler h = recorder();
			final String base = "https://api.comment.example/comment/";
			final Map<String, Object> knowledge = new HashMap<>();
			knowledge.put("knowledgeId", "k1");

			call(1, () -> HttpUtil.post(base + "newcomments", "{\"masterId\":\"k1\",\"commentContent\":\"好\"}", h));
			// A created comment comes back as an object whose first field is its id.
			assertTrue(last(), last().startsWith("object {\"id\":"));
			// a refused call: the error key becomes the host's message for it
			HttpUtil.initErrorMsg("{\"apis.comment.validation.content\":\"评论内容不能为空\"}",
					"{\"apis.comment.validation.content\":\"Write something first\"}");
			call(1, () -> HttpUtil.post(base + "newcomments", "{\"masterId\":\"k1\"}", h));
			// The body lacks commentContent, so the server refuses it with a 400, and the toast
			// shows the English entry that the default locale selects here.
			assertTrue(last(), last().startsWith("failure 400 "));
			assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
			call(1, () -> HttpUtil.post(base + "myCollection", knowledge, h));
			assertEquals("plain ", last()); // 204
			// the Token header comes from the preferences initData was given: the server knows this user
			call(1, () -> HttpUtil.get(base + "cm/k1/iscollected", h));
			assertEquals("object {\"isCollected\":true}", last());
			call(1, () -> HttpUtil.delete(base + "myCollection?knowledgeId=k1", "", h));
			call(1, () -> HttpUtil.put(base + "play/k1/collect?flag=true", "{\"flag\":true}", h));
			// A get with null params still works; the play record now reports "isFav":1 after the
			// put with flag true.
			call(1, () -> HttpUtil.get(base + "play/k1", null, h));
			assertTrue(last(), last().contains("\"isFav\":1"));

			// the three uploads, and a download of what was uploaded
			File picture = File.createTempFile("photo", ".png");
			Files.write(picture.toPath(), "png-bytes".getBytes(StandardCharsets.UTF_8));
			call(1, () -> HttpUtil.uploadFileToApiProgress(context, "t", CommentConstant.DEFAULT_COMMON_URL
					+ "/org9/community/posts?filename=a.png", picture.getPath(), token, "503", h));
			// The first upload replies with fileDomain and fileKey; joined, they give the stored
			// file's URL, which is downloaded later into a.png.
			JSONObject posted = new JSONObject(last().substring("object ".length()));
			String stored = posted.getString("fileDomain") + posted.getString("fileKey");
			call(1, () -> HttpUtil.uploadFileToBaiduProgress(context, "t", "https://api.example/v1/zhida/avatar/upload",
					picture.getPath(), token, "503", h));
			// The second upload replies with a url under the server's /files/ path.
			assertTrue(last(), new JSONObject(last().substring("object ".length())).getString("url").startsWith(server.baseUrl() + "/files/"));
			// The third upload takes a token of the form ak:sign: followed by URL-safe Base64 of a
			// JSON policy, plus the key prefix "photos/".
			call(1, () -> HttpUtil.uploadFileByFQiNiuProgress("ak:sign:" + Base64.encodeToString(
					"{\"scope\":\"b\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP),
					picture.getPath(), "photos/", h));
			// The expected key starts one character before the name's first dot: for photo123.png
			// it is "3.png", so the reply is "photos/3.png".
			String key = picture.getName().substring(picture.getName().indexOf(".") - 1);
			assertEquals("plain photos/" + key, last());
			File noDot = File.createTempFile("photo", "");
			call(1, () -> HttpUtil.uploadFileByFQiNiuProgress("ak:sign:" + Base64.encodeToString(
					"{\"scope\":\"b\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP),
					noDot.getPath(), "photos/", h));
			// With no dot in the name, the key is "photos/" plus the whole file name.
			assertEquals("plain photos/" + noDot.getName(), last());

			File folder = Files.createTempDirectory("dl").toFile();
			// One download passes a context and the first upload's URL; the other passes none and
			// reads /photos/<key>, where the third upload stored the file.
			call(1, () -> HttpUtil.downloadFile(context, "t", stored, folder.getPath(), "a.png", h));
			call(1, () -> HttpUtil.downloadFile("t", server.baseUrl() + "/photos/" + key, folder.getPath(), "q.png", h));
			assertEquals("png-bytes", new String(Files.readAllBytes(new File(folder, "a.png").toPath()), StandardCharsets.UTF_8));
			assertEquals("png-bytes", new String(Files.readAllBytes(new File(folder, "q.png").toPath()), StandardCharsets.UTF_8));

			// an expired token: the global clean listener is called
			prefs.edit().putString("TOKEN", "expired").commit();
			HttpUtil.setCleanListener(() -> cleaned++);
			call(1, () -> HttpUtil.get("https://api.example/v1/zhida/accounts/currentuser", h));
			assertTrue(last(), last().startsWith("failure 401 "));
			// The server does not know the token "expired", so the 401 reaches onFailure and the
			// global listener fires once.
			assertEquals(1, cleaned);

			// offline: no request, a NO_NETWORK failure with the no-network text
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network HttpUtil fails the call before sending, using status
			// NO_NETWORK and the no_network text both as the failure body and as the toast.
			shadowOf(cm).setActiveNetworkInfo(null);
			call(1, () -> HttpUtil.post(base + "newcomments", "{\"masterId\":\"offline\",\"commentContent\":\"好\"}", h));
			assertEquals("failure " + HttpUtil.NO_NETWORK + " " + context.getString(R.string.no_network), last());
			assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
			synchronized (server.state()) {
				// No request reached the server, so no knowledge "offline" was created.
				assertEquals(null, server.state().knowledges.get("offline"));
			}
		} finally {
			context.getSharedPreferences("host", Context.MODE_PRIVATE).edit().clear().commit(); // OKHttpUtil keeps reading it
			server.stop();
		}
	}
}
