// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Method + path-pattern table. Patterns are literal segments or {name} placeholders. */
final class Router {

	interface Handler {
		void handle(Req r) throws IOException;
	}

	/** One area of endpoints; every area is registered in Server.ROUTES. */
	interface Routes {
		void register(Router router, State state);
	}

	private static final class Route {
		final String method;
		final String[] parts;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.parts = split(pattern);
			this.handler = handler;
		}
	}

	static final class Match {
		final Handler handler;
		final Map<String, String> params;

		Match(Handler handler, Map<String, String> params) {
			this.handler = handler;
			this.params = params;
		}
	}

	private final List<Route> routes = new ArrayList<>();

	void get(String pattern, Handler h) {
		add("GET", pattern, h);
	}

	void post(String pattern, Handler h) {
		add("POST", pattern, h);
	}

	void put(String pattern, Handler h) {
		add("PUT", pattern, h);
	}

	void delete(String pattern, Handler h) {
		add("DELETE", pattern, h);
	}

	void add(String method, String pattern, Handler h) {
		routes.add(new Route(method, pattern, h));
	}

	/** HEAD is answered by the GET route. */
	Match find(String method, String path) {
		String m = "HEAD".equals(method) ? "GET" : method;
		String[] segs = split(path);
		for (Route r : routes) {
			if (!r.method.equals(m) || r.parts.length != segs.length) continue;
			Map<String, String> params = new HashMap<>();
			boolean ok = true;
			for (int i = 0; i < segs.length && ok; i++) {
				String p = r.parts[i];
				if (p.startsWith("{") && p.endsWith("}")) params.put(p.substring(1, p.length() - 1), segs[i]);
				else ok = p.equals(segs[i]);
			}
			if (ok) return new Match(r.handler, params);
		}
		return null;
	}

	private static String[] split(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p.isEmpty() ? new String[0] : p.split("/", -1);
	}
}
