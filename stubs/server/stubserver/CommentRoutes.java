// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Comment module, mounted at /comment/ (BaseHostUrl), /comment/play/ (getPlayUrl) and /common
 * (DEFAULT_COMMON_URL). Toggles answer 204 with no body: the module reacts to an empty 2xx only.
 */
final class CommentRoutes implements Router.Routes {

	@Override
	public void register(Router router, State state) {
		router.post("/comment/newcomments", CommentRoutes::comment);
		router.post("/comment/myCollection", r -> collect(r, r.param("knowledgeId"), true));
		router.delete("/comment/myCollection", r -> collect(r, r.param("knowledgeId"), false));
		router.put("/comment/play/{id}/collect", r -> collect(r, r.path("id"), Boolean.parseBoolean(r.param("flag"))));
		router.get("/comment/newcomments/knowledge/{id}/checkmark", r -> flag(r, "markFlag", knowledge(r, r.path("id")).markedBy));
		router.get("/comment/cm/{id}/iscollected", r -> flag(r, "isCollected", knowledge(r, r.path("id")).collectedBy));
		router.get("/comment/supporthistory/{id}/issupport", r -> flag(r, "isSupport", knowledge(r, r.path("id")).supportedBy));
		router.post("/comment/supporthistory", CommentRoutes::support);
		router.get("/comment/play/{id}", CommentRoutes::play);
		router.post("/comment/play/{id}", CommentRoutes::play);
		router.post("/common/{org}/community/posts", CommentRoutes::image);
	}

	private static State.Knowledge knowledge(Req r, String id) {
		State.Knowledge k = r.state.knowledges.get(id);
		if (k == null) {
			k = new State.Knowledge();
			k.id = id;
			r.state.knowledges.put(id, k);
		}
		return k;
	}

	/** The Token user's id, or "anon". */
	private static String who(Req r) {
		State.User u = r.tokenUser();
		return u == null ? "anon" : u.userId;
	}

	/** A comment on masterId; a course comment with a score also marks the knowledge as rated. */
	private static void comment(Req r) throws IOException {
		String master = r.param("masterId");
		if (master == null || r.param("commentContent", "").isEmpty()) {
			r.error(400, "apis.comment.validation.content", "评论内容不能为空");
			return;
		}
		State.Knowledge k = knowledge(r, master);
		JsonObject c = Req.GSON.toJsonTree(r.params).getAsJsonObject();
		c.addProperty("id", r.state.nextId("cm"));
		c.addProperty("userId", who(r));
		c.addProperty("createTime", System.currentTimeMillis());
		k.comments.add(c);
		if (r.param("commentScore") != null) k.markedBy.add(who(r));
		JsonObject o = new JsonObject();
		o.addProperty("id", c.get("id").getAsString());
		r.json(200, o);
	}

	private static void collect(Req r, String id, boolean on) throws IOException {
		if (id == null) {
			r.error(400, "apis.comment.validation.knowledgeId", "knowledgeId 不能为空");
			return;
		}
		if (on) knowledge(r, id).collectedBy.add(who(r));
		else knowledge(r, id).collectedBy.remove(who(r));
		r.empty(204);
	}

	private static void support(Req r) throws IOException {
		if (r.param("masterId") == null) {
			r.error(400, "apis.comment.validation.masterId", "masterId 不能为空");
			return;
		}
		knowledge(r, r.param("masterId")).supportedBy.add(who(r));
		r.empty(204);
	}

	/** {name: whether the caller is in the set}. */
	private static void flag(Req r, String name, java.util.Set<String> set) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty(name, set.contains(who(r)));
		r.json(200, o);
	}

	private static void play(Req r) throws IOException {
		State.Knowledge k = knowledge(r, r.path("id"));
		JsonObject o = new JsonObject();
		o.addProperty("isFav", k.collectedBy.contains(who(r)) ? 1 : 0);
		o.addProperty("commentCount", k.comments.size());
		o.addProperty("knowledgeType", k.knowledgeType);
		o.addProperty("isSupport", k.supportedBy.contains(who(r)) ? 1 : 0);
		r.json(200, o);
	}

	/** An uploaded image (multipart or raw body), or a network image re-registered by filefullpath. */
	private static void image(Req r) throws IOException {
		String full = r.param("filefullpath");
		String domain, key;
		if (full != null && !full.isEmpty()) {
			int slash = full.lastIndexOf('/') + 1;
			domain = full.substring(0, slash);
			key = full.substring(slash);
		} else {
			Req.Part p = r.file();
			if (p == null) {
				r.error(400, "apis.upload.file.empty", "没有上传文件");
				return;
			}
			String url = r.state.store(p.bytes, p.contentType, r.param("filename", p.fileName));
			domain = r.abs("/files/");
			key = url.substring("/files/".length());
		}
		JsonObject o = new JsonObject();
		o.addProperty("fileDomain", domain);
		o.addProperty("fileId", key);
		o.addProperty("fileKey", key);
		o.addProperty("cloudType", "local");
		r.json(200, o);
	}
}
