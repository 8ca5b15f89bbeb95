package com.zalterix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HttpUtil's routing of replies to JsonHttpHandler, the handler's token-expiry detection and
 * error-key toasts, and a request through HttpUtil.get against an in-test server.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpHandlerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	private int cleaned;
	private volatile boolean finished;

	@After
	public void reset() {
		HttpUtil.setCleanListener(null);
		HttpUtil.initErrorMsg("", "");
		System.clearProperty("kachang.server");
	}

	private JsonHttpHandler recorder() {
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
		HttpUtil.onSuccessMy(200, "{\"a\":1}", h);
		HttpUtil.onSuccessMy(200, " [1,2] ", h);
		HttpUtil.onSuccessMy(204, "", h);
		HttpUtil.onSuccessMy(201, null, h);
		HttpUtil.onSuccessMy(404, "{\"b\":2}", h);
		assertEquals(Arrays.asList("object {\"a\":1}", "array [1,2]", "plain ", "object {}", "failure 404 {\"b\":2}"), calls);

		// a 2xx body that looks like JSON but does not parse: first the raw text, then a failure
		calls.clear();
		HttpUtil.onSuccessMy(200, "{bad", h);
		assertEquals("plain {bad", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).startsWith("failure 200 org.json.JSONException"));
	}

	@Test
	public void expiredTokenClearsTheLoginAndErrorKeysBecomeToasts() {
		JsonHttpHandler h = recorder();
		h.setCleanListener(() -> cleaned++);
		HttpUtil.onSuccessMy(200, "{\"msg\":\"ok\"}", h);
		assertEquals(0, cleaned);
		HttpUtil.onSuccessMy(200, "{\"msg\":\"Token is invalid\"}", h);
		HttpUtil.onSuccessMy(200, "[\"Token is empty\"]", h);
		assertEquals(2, cleaned);
		HttpUtil.onSuccessMy(401, "{\"error\":{\"key\":\"global.user.kicked.out\"}}", h);
		assertEquals(3, cleaned);
		assertEquals(context.getString(R.string.chongxindenglu), ShadowToast.getTextOfLatestToast());

		Locale locale = Locale.getDefault();
		try {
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
		assertEquals(3, cleaned);
	}

	@Test
	public void requestsTakeTheGlobalCleanListenerAndNeedANetwork() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			byte[] body = "{\"error\":{\"key\":\"apis.token\",\"message\":\"Token is invalid\"}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(401, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			System.setProperty("kachang.server", "http://127.0.0.1:" + server.getAddress().getPort());
			JsonHttpHandler h = recorder();
			HttpUtil.setCleanListener(() -> cleaned++);
			HttpUtil.get("https://api.comment.example/comment/checkmark", h);
			long end = System.currentTimeMillis() + 10000;
			while (!finished && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertTrue("no onFinish", finished);
			assertEquals(1, cleaned);
			assertTrue(calls.get(0), calls.get(0).startsWith("failure 401 "));

			// offline: no request, a NO_NETWORK failure with the no-network text
			calls.clear();
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
			HttpUtil.get("https://api.comment.example/comment/checkmark", h);
			assertEquals(Arrays.asList("failure " + HttpUtil.NO_NETWORK + " " + context.getString(R.string.no_network)), calls);
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}
}
