// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: its parameters (query, form, multipart text fields and top-level JSON members, merged),
 * uploaded files, and the reply helpers of the two back-end styles.
 */
final class Req {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** An uploaded file (a multipart part with a file name or a non-text type, or a raw body). */
	static final class Part {
		final String name;
		final String fileName;
		final String contentType;
		final byte[] bytes;

		Part(String name, String fileName, String contentType, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	final HttpExchange ex;
	final String method;
	final String path;
	final State state;
	final byte[] body;
	final Map<String, String> params = new HashMap<>();
	final List<Part> files = new ArrayList<>();
	Map<String, String> pathParams = new HashMap<>();
	JsonObject json;
	boolean replied;

	Req(HttpExchange ex, String path, State state) throws IOException {
		this.ex = ex;
		this.method = ex.getRequestMethod();
		this.path = path;
		this.state = state;
		this.body = readAll(ex.getRequestBody());
		parseQuery(ex.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (type.startsWith("multipart/")) {
			parseMultipart(header("Content-Type"));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8));
		} else if (body.length > 0 && looksLikeJson()) {
			JsonElement e;
			try {
				e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			} catch (JsonParseException bad) {
				e = JsonNull.INSTANCE;
			}
			if (e.isJsonObject()) {
				json = e.getAsJsonObject();
				for (Map.Entry<String, JsonElement> m : json.entrySet()) {
					JsonElement v = m.getValue();
					if (v.isJsonPrimitive() && !params.containsKey(m.getKey())) params.put(m.getKey(), v.getAsString());
				}
			}
		} else if (body.length > 0) {
			files.add(new Part("body", null, type, body));
		}
	}

	// ---- reading ----

	String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	String param(String name) {
		return params.get(name);
	}

	String param(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	String path(String name) {
		return pathParams.get(name);
	}

	/** The first uploaded file; a non-multipart body counts as one (raw uploads). */
	Part file() {
		if (!files.isEmpty()) return files.get(0);
		String type = header("Content-Type");
		boolean multipart = type != null && type.toLowerCase().startsWith("multipart/");
		return body.length == 0 || multipart ? null : new Part("body", null, type, body);
	}

	/** "http://host:port" as the client addressed this server. */
	String base() {
		String host = header("Host");
		return host == null ? state.baseUrl : "http://" + host;
	}

	/** Server-relative references ("/files/..") become absolute; others stand. */
	String abs(String url) {
		return url != null && url.startsWith("/") ? base() + url : url;
	}

	/** The user of the REST `Token` header, or null. */
	State.User tokenUser() {
		return state.userForToken(header("Token"));
	}

	/** The user of the REST `Token` header; replies 401 (and returns null) when it is missing or unknown. */
	State.User restUser() throws IOException {
		State.User u = tokenUser();
		if (u == null) error(401, "apis.zhida.token.invalid", "Token is invalid");
		return u;
	}

	/** The user of the envelope `token` parameter; replies the envelope 401 (and returns null) otherwise. */
	State.User envUser() throws IOException {
		State.User u = state.userForToken(param("token"));
		if (u == null) envelope("401", "Token is invalid", null);
		return u;
	}

	// ---- replies ----

	void json(int status, JsonElement e) throws IOException {
		send(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	void empty(int status) throws IOException {
		send(status, null, new byte[0]);
	}

	/** REST error: {"error":{"key","message"}}. */
	void error(int status, String key, String message) throws IOException {
		JsonObject err = new JsonObject();
		err.addProperty("key", key);
		err.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.add("error", err);
		json(status, o);
	}

	/** Envelope reply with HTTP 200: {"status","msg","data":{"result":…}}. */
	void envelope(String status, String msg, JsonElement result) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		JsonObject data = new JsonObject();
		if (result != null) data.add("result", result);
		o.add("data", data);
		json(200, o);
	}

	void ok(JsonElement result) throws IOException {
		envelope("200", "success", result);
	}

	void ok(String msg, String result) throws IOException {
		envelope("200", msg, new com.google.gson.JsonPrimitive(result));
	}

	void html(String page) throws IOException {
		send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	void header(String name, String value) {
		ex.getResponseHeaders().set(name, value);
	}

	void send(int status, String contentType, byte[] bytes) throws IOException {
		if (contentType != null) header("Content-Type", contentType);
		boolean noBody = bytes.length == 0 || "HEAD".equals(method) || status == 204;
		if (noBody && bytes.length > 0) header("Content-Length", String.valueOf(bytes.length));
		ex.sendResponseHeaders(status, noBody ? -1 : bytes.length);
		if (!noBody) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
		ex.close();
		replied = true;
	}

	// ---- parsing ----

	private boolean looksLikeJson() {
		for (byte b : body) {
			if (b == ' ' || b == '\n' || b == '\r' || b == '\t') continue;
			return b == '{' || b == '[';
		}
		return false;
	}

	private void parseQuery(String q) throws UnsupportedEncodingException {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(k, v);
		}
	}

	private void parseMultipart(String contentType) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			addPart(head, content);
			pos = next;
		}
	}

	private void addPart(String head, byte[] content) {
		String name = null, fileName = null, type = null;
		for (String line : head.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-type:")) type = line.substring(13).trim();
			if (lower.startsWith("content-disposition:")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			}
		}
		boolean text = type == null || type.startsWith("text/plain");
		if (fileName == null && text) {
			if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
		} else {
			files.add(new Part(name, fileName, type, content));
		}
	}

	private static String attr(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
