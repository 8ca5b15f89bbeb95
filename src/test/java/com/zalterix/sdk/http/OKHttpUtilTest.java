/*
 * Runs the OKHttpUtil singleton against a stub server started for each test on a free port, with
 * the kachang.server system property naming it. Each request gets a Rec, whose handlers record the
 * status, body, failure and progress, and whether every checked callback ran on the main thread.
 * Rec.await pumps the main looper until onFinish arrives. The server answers from its own threads,
 * so a test locks its State while reading or changing it. Headers, the interceptor and the
 * preferences are reset after each test because the singleton keeps them.
 */
package com.zalterix.sdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;
import stubserver.State;

/**
 * OKHttpUtil against the replacement server (kachang.server points at it), through the app's own
 * URLs; every rule is checked by what the server did or answered.
 */
@RunWith(RobolectricTestRunner.class)
public class OKHttpUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One instance is shared by every test, so its header map and interceptor are cleared around
	 * each test.
	 */
	private final OKHttpUtil util = OKHttpUtil.getInstance();
	private final Context context = RuntimeEnvironment.getApplication();
	private Server server;
	private SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which baseUrl then reports.
		server = Server.start(0);
		System.setProperty("kachang.server", server.baseUrl());
		util.getHeadermap().clear();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("kachang.server");
		util.getHeadermap().clear();
		util.setCallBackInterceptor(null);
		if (prefs != null) prefs.edit().clear().commit(); // the singleton keeps reading them
	}

	private String token(String userId) {
		// Locks the shared state while issuing a token, because server threads touch the same
		// object.
		synchronized (server.state()) {
			return server.state().issueToken(userId);
		}
	}

	@Test
	public void getAppendsParamsToAUrlThatHasAQuery() throws Exception {
		// type=2 (own classes) comes from the URL, the token only from the map
		Rec r = new Rec();
		util.get(context, "https://api.service.example/workClass/query?type=2", map("token", token("u1")), r.text());
		r.await();
		// The body holds the 我的课件 tag, which shows that both the query already in the url and the
		// appended token reached the server.
		assertTrue(r.body, r.body.contains("\"tagName\":\"我的课件\""));
	}

	@Test
	public void postSendsJsonAndPostFormSendsAForm() throws Exception {
		Rec code = new Rec();
		// Asks the stub for a captcha for this number. The captcha is then read straight from the
		// stub's state.
		util.get(context, "https://api.example/v1/zhida/captchas/13900000001?type=2", null, code.text());
		code.await();
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("mobile", "13900000001");
		synchronized (server.state()) {
			json.put("captcha", server.state().captchaFor("13900000001"));
		}
		Rec r = new Rec();
		// post sends the map as a JSON body. The answer's token is used for the form below.
		util.post(context, "https://api.example/v1/zhida/accounts/mobiletokens", json, r.text());
		r.await();
		assertEquals(r.body, Integer.valueOf(200), r.status);
		String token = JsonParser.parseString(r.body).getAsJsonObject().get("token").getAsString();

		Map<String, String> form = map("token", token);
		form.put("tagId", "11");
		form.put("tagName", "课件 & 讲义");
		Rec f = new Rec();
		// The ampersand in the form value checks that postForm encodes it rather than splitting it
		// into another field.
		util.postForm(context, "https://api.service.example/workClass/update", form, f.text());
		f.await();
		synchronized (server.state()) {
			assertEquals("u1", server.state().userForToken(token).userId);
			for (State.WorkClass c : server.state().workClasses) {
				if (c.tagId.equals("11")) assertEquals(f.body, "课件 & 讲义", c.tagName);
			}
		}
	}

	@Test
	public void sendsStaticHeadersAndNonEmptyPreferenceHeadersReadAtRequestTime() throws Exception {
		// Kept in the field so that stopServer can clear it afterwards.
		prefs = context.getSharedPreferences("http_test", 0);
		util.setHeaderStatic("Token", token("a1"));
		// The value is read from the token preference when each request is made. It only replaces
		// the static header when it is non-empty.
		util.setHeaderFromSharePreferences(prefs, "token", "Token");
		String url = "https://api.example/v1/zhida/accounts/currentuser";

		Rec r = new Rec(); // no preference value: the static header stands
		util.get(context, url, null, r.text());
		r.await();
		assertEquals(Integer.valueOf(200), r.status);
		assertEquals("a1", json(r.body).get("userId").getAsString());

		// The new token is stored after both headers were set, yet the next request sends it.
		prefs.edit().putString("token", token("u1")).commit();
		Rec p = new Rec();
		util.get(context, url, null, p.text());
		p.await();
		assertEquals(Integer.valueOf(200), p.status);
		assertEquals("u1", json(p.body).get("userId").getAsString());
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
		Rec r = new Rec(); // no Token header
		util.get(context, "https://api.example/v1/zhida/accounts/currentuser", null, r.text());
		r.await();
		// A 401 still arrives through onSuccess rather than onFailure, and on the main thread.
		assertEquals(Integer.valueOf(401), r.status);
		assertNull(r.failure);
		assertTrue(r.onMain);

		// Opening and closing a socket leaves a port that nothing listens on, so the connection
		// fails and onFailure gets an IOException.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("kachang.server", "http://127.0.0.1:" + closed.getLocalPort());
		Rec down = new Rec();
		util.get(context, "https://api.example/v1/zhida/accounts/currentuser", null, down.text());
		down.await();
		assertNull(down.status);
		assertTrue(down.failure instanceof java.io.IOException);
		// The interceptor saw both outcomes, in order.
		assertEquals(Arrays.asList("success 401", "failure"), told);
	}

	@Test
	public void cachedElseNetworkAnswersFromTheCache() throws Exception {
		String url = "https://api.example/v1/zhida/catalogs";
		Rec first = new Rec();
		// The first call fills the cache from the network.
		util.get(context, CacheType.ONLY_NETWORK, url, null, first.text());
		first.await();
		synchronized (server.state()) {
			server.state().catalogs.clear(); // the network would now answer an empty list
		}

		Rec cached = new Rec();
		// With CACHED_ELSE_NETWORK and a null context, the answer must come from the cache, since
		// the network would now send an empty list.
		util.get(null, CacheType.CACHED_ELSE_NETWORK, url, null, cached.text());
		cached.await();
		Thread.sleep(300); // room for a network call that must not happen
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.body, first.body.contains("互联网"));
		assertEquals(first.body, cached.body);
		// Exactly one success shows that no second answer came from the network after the cached
		// one.
		assertEquals(1, cached.successes);
	}

	@Test
	public void downloadResumesAtTheExistingFileLength() throws Exception {
		byte[] stored;
		synchronized (server.state()) {
			stored = server.state().file("doc-1").bytes;
		}
		File folder = tmp.newFolder("kcdoc");
		// Leaves the first 100 bytes of the stored file in place, like a broken download would.
		Files.write(new File(folder, "a.pdf").toPath(), Arrays.copyOf(stored, 100));
		Rec r = new Rec();
		util.downloadFile(context, "tag", "https://files.example/files/doc-1", folder.getPath(), "a.pdf", r.file());
		r.await();
		// A 206 means the server sent only a part. The final file must still equal the stored
		// bytes.
		assertEquals(Integer.valueOf(206), r.status);
		assertArrayEquals(stored, Files.readAllBytes(new File(folder, "a.pdf").toPath()));
	}

	@Test
	public void aCutBodyFailsAndAWholeBodyReplacesAPartialDownload() throws Exception {
		// Promises 100 bytes but sends 3 before closing. raw serves this reply twice, then one
		// whole 8-byte reply.
		String cut = "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc";
		System.setProperty("kachang.server", raw(cut, cut, "HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\nabcdefgh"));
		Rec text = new Rec();
		util.get(context, "https://api.example/v1/zhida/cut", null, text.text());
		text.await();
		assertNull(text.status);
		assertTrue(text.failure instanceof java.io.IOException);

		File folder = tmp.newFolder("cut");
		Rec part = new Rec();
		util.downloadFile(context, "tag", "https://files.example/files/cut", folder.getPath(), "a.pdf", part.file());
		// Polls until the failure arrives rather than onFinish, then waits a little longer so that
		// any late success would still show up.
		long end = System.currentTimeMillis() + 10000;
		while (part.failure == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(part.failure instanceof java.io.IOException);
		assertEquals(0, part.successes);

		// the resumed download gets the whole file (200, not 206): it is written from the start
		Rec whole = new Rec();
		// This request gets the third reply, a 200 with all eight bytes.
		util.downloadFile(context, "tag", "https://files.example/files/cut", folder.getPath(), "a.pdf", whole.file());
		whole.await();
		assertEquals("abcdefgh", new String(Files.readAllBytes(new File(folder, "a.pdf").toPath()), "UTF-8"));
	}

	/** A server that answers its connections in turn with the replies as given, then closes each. */
	private static String raw(final String... replies) throws Exception {
		// Port 0 picks a free port. The thread closes the socket once all replies have been sent.
		final ServerSocket socket = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket s = socket) {
				for (String reply : replies) {
					try (java.net.Socket c = s.accept()) {
						java.io.InputStream in = c.getInputStream();
						// Reads the request one byte at a time, keeping the last four bytes in an
						// int, until they are CR LF CR LF, the blank line that ends HTTP headers.
						// No body is read.
						int last = 0, b;
						while (last != 0x0d0a0d0a && (b = in.read()) >= 0) last = (last << 8) | b;
						// Writes the reply as given, then the try-with-resources closes the
						// connection, which ends a body that is shorter than its Content-Length.
						c.getOutputStream().write(reply.getBytes("UTF-8"));
					}
				}
			} catch (java.io.IOException e) {
				// the test fails on what its requests were told
			}
		}).start();
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	@Test
	public void multipartUploadCarriesHeadersFieldsAndTheFile() throws Exception {
		File voice = tmp.newFile("voice.amr");
		Files.write(voice.toPath(), "VOICE-DATA".getBytes("UTF-8"));
		Rec r = new Rec();
		String url = "https://api-answers.learnhub.example/v1//zhida/bizaudios/upload";
		// The first map goes out as headers and the second as form fields, beside the file part.
		util.UploadFileByMultipartBodyAndProgress(context, url, url, map("Token", token("u1")), map("audioLength", "45"), voice, r.file());
		r.await();
		assertEquals(r.body, Integer.valueOf(200), r.status);
		// Progress must have moved, and must have ended equal to the total.
		assertTrue(r.progress > 0 && r.progress == r.progressTotal);
		synchronized (server.state()) {
			State.User u = server.state().user("u1");
			assertEquals(45, u.voiceLength);
			// The stored voice url starts with /files/, and the rest is the file's id in the
			// state.
			State.StoredFile f = server.state().file(u.voiceUrl.substring("/files/".length()));
			assertEquals("voice.amr", f.name);
			assertArrayEquals("VOICE-DATA".getBytes("UTF-8"), f.bytes);
		}
	}

	private static Map<String, String> map(String key, String value) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(key, value);
		return map;
	}

	private static JsonObject json(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	/** What a handler was told; every callback must arrive on the main thread. */
	private static class Rec {
		/**
		 * Set by onFinish and polled by await. volatile so that the loop sees the change if a
		 * handler runs on another thread.
		 */
		volatile boolean finished;
		Integer status;
		String body;
		Throwable failure;
		int successes;
		double progress, progressTotal;
		/**
		 * Starts true and is only ever cleared, so one checked callback off the main thread is
		 * enough to fail.
		 */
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
				// Progress is recorded without the thread check.
				public void onProgress(double written, double total) { progress = written; progressTotal = total; }
			};
		}

		/**
		 * Pumps the main looper every 5 ms for up to ten seconds so queued callbacks can run. It
		 * then pumps once more for work posted alongside onFinish.
		 */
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
