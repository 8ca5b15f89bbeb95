// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server for every placeholder host of the app: routes on the path only.
 * Start in-process with {@code Server.start(0)} (free port) or by hand with {@code main [port]}.
 */
public final class Server {

	/** Every area of endpoints, registered here and nowhere else. */
	private static final Router.Routes[] ROUTES = {
			new FileRoutes(), new AccountRoutes(), new ZhidaRoutes(), new WorkRoutes(), new CourseRoutes(), new CommentRoutes()
	};

	private final HttpServer http;
	private final ExecutorService pool;
	private final State state;
	private final Router router = new Router();

	private Server(HttpServer http, State state) {
		this.http = http;
		this.state = state;
		for (Router.Routes r : ROUTES) r.register(router, state);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** Starts on the given port (0 = any free port), with the state read from seed.json. */
	public static Server start(int port) throws IOException {
		Server s = new Server(HttpServer.create(new InetSocketAddress(port), 0), State.load());
		s.state.baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.http.getAddress().getPort();
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return state.baseUrl;
	}

	public State state() {
		return state;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Collapses "//", strips the /zhidaapi and /componentapi prefixes. */
	static String normalise(String path) {
		String p = path == null || path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");
		for (String prefix : new String[]{"/zhidaapi", "/componentapi"}) {
			if (p.equals(prefix) || p.startsWith(prefix + "/")) p = p.substring(prefix.length());
		}
		return p.isEmpty() ? "/" : p;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			// a target starting with "//" parses as an authority: put that segment back into the path
			String path = normalise(u.getScheme() == null && u.getAuthority() != null ? "/" + u.getAuthority() + u.getPath() : u.getPath());
			Req r = new Req(ex, path, state);
			synchronized (state) {
				try {
					Router.Match m = router.find(r.method, path);
					if (m != null) {
						r.pathParams = m.params;
						m.handler.handle(r);
					} else if ("PUT".equals(r.method)) {
						FileRoutes.putStore(r);
					} else if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
						FileRoutes.getStored(r);
					} else {
						r.error(404, "notfound", "No route for " + r.method + " " + path);
					}
					if (!r.replied) r.error(500, "server.noreply", "No reply");
				} catch (RuntimeException e) {
					e.printStackTrace();
					if (!r.replied) r.error(500, "server.error", String.valueOf(e));
				}
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws IOException {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[stubserver] listening on " + s.baseUrl() + " (run the app with -Dkachang.server=" + s.baseUrl() + ")");
	}
}
