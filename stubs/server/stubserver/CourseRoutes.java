// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/** Course module (base .../v1; the /componentapi test prefix is stripped): video token, video list, doc token. */
final class CourseRoutes implements Router.Routes {

	@Override
	public void register(Router router, State state) {
		router.get("/v1/authex/bce/valid", CourseRoutes::valid);
		router.get("/v1/convertitem/{fileId}/getVideoList", CourseRoutes::videoList);
		router.get("/v1/convertitem/{fileId}/getDocToken", CourseRoutes::docToken);
	}

	/** f (source url), m (video id), k, e (expiry, epoch s) → a token signed over f, m and e. */
	private static void valid(Req r) throws IOException {
		String f = r.param("f", ""), m = r.param("m", ""), e = r.param("e", "");
		long expiry;
		try {
			expiry = Long.parseLong(e);
		} catch (NumberFormatException bad) {
			expiry = -1;
		}
		if (f.isEmpty() || m.isEmpty() || expiry * 1000 < System.currentTimeMillis()) {
			r.error(400, "apis.course.token.invalid", "参数错误或已过期");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("token", WorkRoutes.hmac(r.state.signSecret, f + "|" + m + "|" + e));
		r.json(200, o);
	}

	private static void videoList(Req r) throws IOException {
		State.ConvertItem c = r.state.convertItems.get(r.path("fileId"));
		if (c == null) {
			r.error(404, "apis.course.convertitem.notexisted", "文件不存在");
			return;
		}
		JsonArray datas = new JsonArray();
		for (Map<String, String> v : c.videos) {
			JsonObject o = new JsonObject();
			o.addProperty("fileFullUrl", r.abs(v.get("fileFullUrl")));
			o.addProperty("videoKeyId", v.get("videoKeyId"));
			datas.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		r.json(200, o);
	}

	/** {docId, type, pageSize, token, host}. */
	private static void docToken(Req r) throws IOException {
		State.ConvertItem c = r.state.convertItems.get(r.path("fileId"));
		if (c == null || c.doc == null) {
			r.error(404, "apis.course.convertitem.notexisted", "文件不存在");
			return;
		}
		JsonObject o = c.doc.deepCopy();
		if (o.has("host")) o.addProperty("host", r.abs(o.get("host").getAsString()));
		r.json(200, o);
	}
}
