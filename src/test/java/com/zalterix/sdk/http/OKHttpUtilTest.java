package com.zalterix.sdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * OKHttpUtil against a tiny in-test server (kachang.server points at it) that echoes method, path,
 * query, headers and body; /status/N answers N; /file serves FILE and honours Range.
 */
@RunWith(RobolectricTestRunner.class)
public class OKHttpUtilTest {
	private static final byte[] FILE = new byte[2500];

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final OKHttpUtil util = OKHttpUtil.getInstance();
	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicInteger hits = new AtomicInteger();
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("kachang.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("kachang.server");
		util.getHeadermap().clear();
		util.setCallBackInterceptor(null);
	}

	private void answer(HttpExchange ex) throws java.io.IOException {
		int hit = hits.incrementAndGet();
		String path = ex.getRequestURI().getPath();
		int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
		byte[] out;
		if (path.equals("/file")) {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			out = Arrays.copyOfRange(FILE, from, FILE.length);
			status = range == null ? 200 : 206;
		} else {
			StringBuilder sb = new StringBuilder("#" + hit + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + "\n");
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				sb.append(h.getKey().toLowerCase()).append(": ").append(h.getValue().get(0)).append('\n');
			}
			out = (sb + "\n" + new String(read(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
		}
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	@Test
	public void getJoinsParamsToAQueryAndSendsStaticAndPreferenceHeaders() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("http_test", 0);
		util.setHeaderStatic("Source", "303");
		util.setHeaderFromSharePreferences(prefs, "clientToken", "clientToken");
		prefs.edit().putString("clientToken", "device-1").commit(); // read at request time

		Rec r = new Rec();
		util.get(context, "https://api.example/v1/zhida/captchas/138?type=2", map("page", "1"), r.text());
		r.await();

		assertTrue(r.body, r.body.startsWith("#1 GET /v1/zhida/captchas/138?type=2&page=1\n"));
		assertTrue(r.body, r.body.contains("source: 303\n"));
		assertTrue(r.body, r.body.contains("clienttoken: device-1\n"));
	}

	@Test
	public void postSendsAMapAsJsonAndPostFormUrlEncodes() throws Exception {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("type", 2);
		json.put("content", "好");
		Rec r = new Rec();
		util.post(context, "https://api.example/v1/zhida/x", json, r.text());
		r.await();
		assertTrue(r.body, r.body.contains("content-type: application/json"));
		assertTrue(r.body, r.body.endsWith("\n\n{\"type\":2,\"content\":\"好\"}"));

		Rec f = new Rec();
		util.postForm(context, "https://api.example/es/study/getplay", map("token", "a b"), f.text());
		f.await();
		assertTrue(f.body, f.body.contains("content-type: application/x-www-form-urlencoded"));
		assertTrue(f.body, f.body.endsWith("\n\ntoken=a+b"));
	}

	@Test
	public void everyStatusIsASuccessOnTheMainThreadAndOnlyTransportErrorsFail() throws Exception {
		final List<String> told = new ArrayList<>();
		util.setCallBackInterceptor(new HttpCallBackInterceptor() {
			@Override
			public void SuccessMessage(Context c, int statusCode, String body, String message) {
				told.add("success " + statusCode);
			}

			@Override
			public void FailureMessage(Context c, int statusCode, String body, Throwable throwable) {
				told.add("failure");
			}
		});
		Rec r = new Rec();
		util.get(context, "https://api.example/status/401", null, r.text());
		r.await();
		assertEquals(Integer.valueOf(401), r.status);
		assertNull(r.failure);
		assertTrue(r.onMain);

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("kachang.server", "http://127.0.0.1:" + closed.getLocalPort());
		Rec down = new Rec();
		util.get(context, "https://api.example/v1/x", null, down.text());
		down.await();
		assertNull(down.status);
		assertTrue(down.failure instanceof java.io.IOException);
		assertEquals(Arrays.asList("success 401", "failure"), told);
	}

	@Test
	public void cachedElseNetworkAnswersFromTheCacheWithoutTheServer() throws Exception {
		String url = "https://api.example/searchTag/query?n=" + System.nanoTime();
		Rec first = new Rec();
		util.get(context, CacheType.ONLY_NETWORK, url, null, first.text());
		first.await();

		Rec cached = new Rec();
		util.get(null, CacheType.CACHED_ELSE_NETWORK, url, null, cached.text());
		cached.await();
		Thread.sleep(300); // room for a network call that must not happen
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.body, cached.body);
		assertEquals(1, cached.successes);
		assertEquals(1, hits.get());
	}

	@Test
	public void downloadResumesAtTheExistingFileLength() throws Exception {
		File folder = tmp.newFolder("kcdoc");
		Files.write(new File(folder, "a.pdf").toPath(), Arrays.copyOf(FILE, 1000));
		Rec r = new Rec();
		util.downloadFile(context, "tag", "https://files.example/file", folder.getPath(), "a.pdf", r.file());
		r.await();
		assertEquals(Collections.singletonList("bytes=1000-"), ranges);
		assertEquals(Integer.valueOf(206), r.status);
		assertArrayEquals(FILE, Files.readAllBytes(new File(folder, "a.pdf").toPath()));
	}

	@Test
	public void multipartUploadCarriesHeadersFieldsAndTheFile() throws Exception {
		File voice = tmp.newFile("voice.amr");
		Files.write(voice.toPath(), "VOICE-DATA".getBytes("UTF-8"));
		Rec r = new Rec();
		String url = "https://api.example/v1/zhida/accounts/questions/7/appanswers";
		util.UploadFileByMultipartBodyAndProgress(context, url, url, map("Token", "t-1"), map("audioLength", "45"), voice, r.file());
		r.await();
		assertTrue(r.body, r.body.startsWith("#1 POST /v1/zhida/accounts/questions/7/appanswers\n"));
		assertTrue(r.body, r.body.contains("token: t-1\n"));
		assertTrue(r.body, r.body.contains("content-type: multipart/form-data"));
		assertTrue(r.body, r.body.contains("name=\"audioLength\"\r\nContent-Length: 2\r\n\r\n45\r\n"));
		assertTrue(r.body, r.body.contains("name=\"file\"; filename=\"voice.amr\""));
		assertTrue(r.body, r.body.contains("\r\n\r\nVOICE-DATA\r\n"));
		assertTrue(r.progress > 0 && r.progress == r.progressTotal);
	}

	private static Map<String, String> map(String key, String value) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(key, value);
		return map;
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	/** What a handler was told; every callback must arrive on the main thread. */
	private static class Rec {
		volatile boolean finished;
		Integer status;
		String body;
		Throwable failure;
		int successes;
		double progress, progressTotal;
		boolean onMain = true;

		void success(int code, String text) {
			check();
			successes++;
			status = code;
			body = text;
		}

		void check() {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
		}

		TextHttpResponseHandler text() {
			return new TextHttpResponseHandler() {
				public void onSuccess(int code, String text, String msg) { success(code, text); }
				public void onFailure(int code, String text, Throwable t) { check(); failure = t; }
				public void onFinish() { check(); finished = true; }
			};
		}

		FileHttpResponseHandler file() {
			return new FileHttpResponseHandler() {
				public void onSuccess(int code, String text, String msg) { success(code, text); }
				public void onFailure(int code, String text, Throwable t) { check(); failure = t; }
				public void onFinish() { check(); finished = true; }
				public void onProgress(double written, double total) { progress = written; progressTotal = total; }
			};
		}

		void await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (!finished && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertTrue("no onFinish", finished);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
