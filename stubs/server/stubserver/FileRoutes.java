// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** Files (/files/{id} with Range, PUT store, the form upload), the Pgyer update check, getplay and the work pages. */
final class FileRoutes implements Router.Routes {

	@Override
	public void register(Router router, State state) {
		router.get("/files/{id}", FileRoutes::file);
		router.get("/pgyer/update", FileRoutes::update);
		router.post("/es/study/getplay", FileRoutes::getplay);
		router.get("/works/{id}", FileRoutes::workPage);
		router.post("/", FileRoutes::formUpload);
	}

	/**
	 * POST / on the upload host (Qiniu-style form upload): multipart fields token, key, file →
	 * {"key","hash"}; the file is then served at /{key} (no key: the hash is the key).
	 */
	private static void formUpload(Req r) throws IOException {
		Req.Part p = r.file();
		if (r.param("token", "").isEmpty() || p == null) {
			r.error(400, "upload.invalid", "token 与 file 不能为空");
			return;
		}
		String hash = hex(digest("SHA-1", p.bytes));
		String key = r.param("key", hash);
		State.StoredFile f = new State.StoredFile();
		f.id = "/" + key;
		f.bytes = p.bytes;
		f.contentType = State.guessType(key);
		r.state.putStore.put(f.id, f);
		r.header("X-Reqid", hash);
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("hash", hash);
		r.json(200, o);
	}

	/** GET /files/{id}; an image-style suffix ("id@w_100,h_100") is ignored. */
	private static void file(Req r) throws IOException {
		String id = r.path("id");
		if (id.contains("@")) id = id.substring(0, id.indexOf('@'));
		State.StoredFile f = r.state.file(id);
		if (f == null) r.error(404, "file.notfound", "No file " + id);
		else serve(r, f);
	}

	/** PUT to an unrouted path (e.g. an OSS PutObject /{bucket}/{key}): stores the body there. */
	static void putStore(Req r) throws IOException {
		State.StoredFile f = new State.StoredFile();
		f.id = r.path;
		f.bytes = r.body;
		f.contentType = r.header("Content-Type") != null ? r.header("Content-Type") : State.guessType(r.path);
		r.state.putStore.put(r.path, f);
		int slash = r.path.indexOf('/', 1);
		if (slash > 0) r.state.putStoreNoBucket.put(r.path.substring(slash), f);
		r.header("ETag", "\"" + hex(digest("MD5", r.body)) + "\"");
		r.empty(200);
	}

	/** GET of an unrouted path: what was PUT there (or under a bucket prefix), else 404. */
	static void getStored(Req r) throws IOException {
		State.StoredFile f = r.state.putStore.get(r.path);
		if (f == null) f = r.state.putStoreNoBucket.get(r.path);
		if (f == null) r.error(404, "notfound", "Nothing at " + r.path);
		else serve(r, f);
	}

	/** Whole body, or 206 + Content-Range for "Range: bytes=a-b" / "a-" / "-n"; 416 past the end. */
	static void serve(Req r, State.StoredFile f) throws IOException {
		byte[] b = f.bytes;
		r.header("Accept-Ranges", "bytes");
		String range = r.header("Range");
		if (range == null || !range.trim().startsWith("bytes=") || range.contains(",")) {
			r.send(200, f.contentType, b);
			return;
		}
		String spec = range.trim().substring(6).trim();
		int dash = spec.indexOf('-');
		long start, end;
		try {
			String a = spec.substring(0, dash).trim(), z = spec.substring(dash + 1).trim();
			if (a.isEmpty()) {
				start = Math.max(0, b.length - Long.parseLong(z));
				end = b.length - 1;
			} else {
				start = Long.parseLong(a);
				end = z.isEmpty() ? b.length - 1 : Math.min(Long.parseLong(z), b.length - 1);
			}
		} catch (RuntimeException e) {
			r.send(200, f.contentType, b);
			return;
		}
		if (start >= b.length || start > end) {
			r.header("Content-Range", "bytes */" + b.length);
			r.send(416, null, new byte[0]);
			return;
		}
		r.header("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
		r.send(206, f.contentType, Arrays.copyOfRange(b, (int) start, (int) end + 1));
	}

	/** GET /pgyer/update?appId&versionCode: the seeded latest build when it is newer. */
	private static void update(Req r) throws IOException {
		State.Update u = r.state.update;
		JsonObject o = new JsonObject();
		if (u == null || u.versionCode <= r.intParam("versionCode", 0)) {
			o.addProperty("code", 1);
			o.addProperty("message", "no update");
		} else {
			JsonObject d = new JsonObject();
			d.addProperty("versionName", u.versionName);
			d.addProperty("versionCode", u.versionCode);
			d.addProperty("releaseNote", u.releaseNote);
			d.addProperty("downloadURL", r.abs(u.file));
			o.addProperty("code", 0);
			o.addProperty("message", "");
			o.add("data", d);
		}
		r.json(200, o);
	}

	/** POST form /es/study/getplay: signature = SHA-256(secret + salt) for a configured secret; uid/type → file. */
	private static void getplay(Req r) throws IOException {
		String salt = r.param("salt", ""), sig = r.param("signature", "");
		boolean signed = false;
		for (String secret : r.state.playSecrets) {
			signed |= hex(digest("SHA-256", (secret + salt).getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(sig);
		}
		if (!signed) {
			r.error(400, "apis.play.signature.invalid", "签名错误");
			return;
		}
		State.Playable found = null;
		for (State.Playable p : r.state.playables) {
			if (!p.uid.equals(r.param("uid"))) continue;
			if (found == null || r.param("type", "").equals(p.type)) found = p;
		}
		if (found == null) {
			r.error(404, "apis.play.notfound", "资源不存在");
			return;
		}
		JsonObject d = new JsonObject();
		d.addProperty("url", r.abs(found.file));
		JsonObject o = new JsonObject();
		o.add("data", d);
		r.json(200, o);
	}

	/** GET /works/{id}: the page a workUrl points at; each view counts as a read. */
	private static void workPage(Req r) throws IOException {
		State.Work w = r.state.work(r.path("id"));
		if (w == null) {
			r.send(404, "text/html; charset=utf-8", "<html><body>作品不存在</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		w.readCnt++;
		r.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(w.title) + "</title></head><body>"
				+ "<h1>" + esc(w.title) + "</h1><img src=\"" + esc(r.abs(w.thumbnailUrl)) + "\"><p>" + esc(w.desc) + "</p>"
				+ "<p>阅读 " + w.readCnt + " · 点赞 " + w.praiseCnt + "</p></body></html>");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
