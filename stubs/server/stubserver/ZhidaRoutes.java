// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 知答: answerers, catalogs, questions, my questions/answers/listens, answering and refusing. */
final class ZhidaRoutes implements Router.Routes {

	@Override
	public void register(Router router, State state) {
		router.get("/v1/zhida/search/stars", ZhidaRoutes::stars);
		router.get("/v1/zhida/daren/newList", ZhidaRoutes::newList);
		router.get("/v1/zhida/catalogs", ZhidaRoutes::catalogs);
		router.get("/v1/zhida/search/niuren", ZhidaRoutes::niuren);
		router.get("/v1/zhida/questions", ZhidaRoutes::questions);
		router.get("/v1/zhida/questions/{pid}", ZhidaRoutes::question);
		router.get("/v1/zhida/accounts/myanswers", r -> mine(r, "answers"));
		router.get("/v1/zhida/accounts/myquestions", r -> mine(r, "questions"));
		router.get("/v1/zhida/accounts/mylistens", r -> mine(r, "listens"));
		router.post("/v1/zhida/accounts/questions/{pid}/appanswers", ZhidaRoutes::answer);
		router.post("/v1/zhida/accounts/questions/{pid}/answers", ZhidaRoutes::refuse);
	}

	/** {"datas":[page],"paging":{offset,limit,total}} from the offset/limit parameters. */
	static JsonObject page(Req r, List<JsonObject> all) {
		int offset = Math.max(0, r.intParam("offset", 0)), limit = Math.max(0, r.intParam("limit", 10));
		JsonArray datas = new JsonArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++) datas.add(all.get(i));
		JsonObject paging = new JsonObject();
		paging.addProperty("offset", offset);
		paging.addProperty("limit", limit);
		paging.addProperty("total", all.size());
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		o.add("paging", paging);
		return o;
	}

	/** Audited answerers, newest first. */
	private static List<State.User> answerers(State s) {
		List<State.User> out = new ArrayList<>();
		for (State.User u : s.users.values()) if (u.type == 2 && u.isAudit == 1) out.add(u);
		Collections.sort(out, (a, b) -> Long.compare(b.createTime, a.createTime));
		return out;
	}

	/** Audited answerers with a banner. */
	private static void stars(Req r) throws IOException {
		List<JsonObject> all = new ArrayList<>();
		for (State.User u : answerers(r.state)) {
			if (u.starBanner == null) continue;
			JsonObject o = new JsonObject();
			o.addProperty("userId", u.userId);
			o.addProperty("starBanner", r.abs(u.starBanner));
			all.add(o);
		}
		r.json(200, page(r, all));
	}

	private static void newList(Req r) throws IOException {
		State.User caller = r.tokenUser();
		List<JsonObject> all = new ArrayList<>();
		for (State.User u : answerers(r.state)) all.add(person(r, u, caller));
		r.json(200, page(r, all));
	}

	/** Answerers of a catalog ("" or "-1" = all), most answers first. */
	private static void niuren(Req r) throws IOException {
		State.User caller = r.tokenUser();
		String catalog = r.param("catalogId", "");
		List<State.User> list = answerers(r.state);
		Collections.sort(list, (a, b) -> b.questionAnswered - a.questionAnswered);
		List<JsonObject> all = new ArrayList<>();
		for (State.User u : list) {
			if (catalog.isEmpty() || "-1".equals(catalog) || u.catalogIds.contains(catalog)) all.add(person(r, u, caller));
		}
		r.json(200, page(r, all));
	}

	private static JsonObject person(Req r, State.User u, State.User caller) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.userId);
		o.addProperty("fullName", u.fullName);
		o.addProperty("title", u.title);
		o.addProperty("intro", u.intro);
		o.addProperty("userImageUrl", r.abs(u.imageUrl != null ? u.imageUrl : "/files/avatar-default"));
		o.addProperty("questionAnswered", u.questionAnswered);
		o.addProperty("subscribedCount", r.state.followers(u.userId));
		o.addProperty("subscribed", r.state.follows(caller, u.userId) ? 1 : 0);
		return o;
	}

	private static void catalogs(Req r) throws IOException {
		List<JsonObject> all = new ArrayList<>();
		for (State.Catalog c : r.state.catalogs) all.add(Req.GSON.toJsonTree(c).getAsJsonObject());
		r.json(200, page(r, all));
	}

	/** Public answered questions; type 1 newest, 2 most listened, 3 listened (by the caller, else by anyone) most recently. */
	private static void questions(Req r) throws IOException {
		int type = r.intParam("type", 1);
		List<State.Question> list = new ArrayList<>();
		if (type == 3) {
			list = listened(r.state, r.tokenUser());
		} else {
			for (State.Question q : r.state.questions.values()) if (q.type == 1 && q.status == 2) list.add(q);
			Comparator<State.Question> c = type == 2
					? (a, b) -> b.listenedCount - a.listenedCount
					: (a, b) -> Long.compare(b.createTime, a.createTime);
			Collections.sort(list, c);
		}
		List<JsonObject> all = new ArrayList<>();
		for (State.Question q : list) {
			State.User a = r.state.user(q.answererId);
			JsonObject o = new JsonObject();
			o.addProperty("pid", q.pid);
			o.addProperty("content", q.content);
			o.addProperty("audioLength", q.audioLength);
			o.addProperty("answerName", a == null ? q.majiaName : a.fullName);
			o.addProperty("answerTitle", a == null ? "" : a.title);
			o.addProperty("answerImageUrl", r.abs(a == null ? "/files/avatar-default" : a.imageUrl));
			o.addProperty("freeEndTime", String.valueOf(q.freeEndTime));
			all.add(o);
		}
		r.json(200, page(r, all));
	}

	/** Public answered questions listened to by the user (or by anyone when null), most recent listen first. */
	private static List<State.Question> listened(State s, State.User user) {
		final Map<String, Long> last = new HashMap<>();
		for (State.Listen l : s.listens) {
			if (user != null && !user.userId.equals(l.userId)) continue;
			State.Question q = s.question(l.pid);
			if (q == null || q.status != 2 || (user == null && q.type != 1)) continue;
			Long t = last.get(l.pid);
			if (t == null || t < l.time) last.put(l.pid, l.time);
		}
		List<State.Question> out = new ArrayList<>();
		for (String pid : last.keySet()) out.add(s.question(pid));
		Collections.sort(out, (a, b) -> Long.compare(last.get(b.pid), last.get(a.pid)));
		return out;
	}

	/** One question, flat; 404 when unknown. */
	private static void question(Req r) throws IOException {
		State.Question q = r.state.question(r.path("pid"));
		if (q == null) r.error(404, "apis.zhida.question.notexisted", "问题不存在");
		else r.json(200, mine(r, q));
	}

	/** Questions addressed to, asked by, or listened to by the Token user. */
	private static void mine(Req r, String which) throws IOException {
		State.User u = r.restUser();
		if (u == null) return;
		List<State.Question> list = new ArrayList<>();
		if ("listens".equals(which)) {
			list = listened(r.state, u);
		} else {
			for (State.Question q : r.state.questions.values()) {
				if (u.userId.equals("answers".equals(which) ? q.answererId : q.requesterId)) list.add(q);
			}
			Collections.sort(list, (a, b) -> Long.compare(b.createTime, a.createTime));
		}
		List<JsonObject> all = new ArrayList<>();
		for (State.Question q : list) all.add(mine(r, q));
		r.json(200, page(r, all));
	}

	/** ZhiDaMineBean. */
	private static JsonObject mine(Req r, State.Question q) {
		State.User req = r.state.user(q.requesterId), ans = r.state.user(q.answererId);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(q.createTime));
		JsonObject o = new JsonObject();
		o.addProperty("pid", q.pid);
		o.addProperty("status", q.status);
		o.addProperty("type", q.type);
		o.addProperty("majiaId", q.majiaId);
		o.addProperty("majiaName", q.majiaName);
		o.addProperty("majiaLogoUrl", q.majiaLogoUrl);
		o.addProperty("requesterName", req == null ? "" : req.fullName);
		o.addProperty("requesterImageUrl", r.abs(req == null || req.imageUrl == null ? "/files/avatar-default" : req.imageUrl));
		o.addProperty("fee", q.fee);
		o.addProperty("content", q.content);
		o.addProperty("createTime", time);
		o.addProperty("questionTime", time);
		o.addProperty("answerName", ans == null ? "" : ans.fullName);
		o.addProperty("answerImageUrl", r.abs(ans == null || ans.imageUrl == null ? "/files/avatar-default" : ans.imageUrl));
		o.addProperty("title", ans == null ? "" : ans.title);
		o.addProperty("listenedCount", q.listenedCount);
		return o;
	}

	/** The question when the Token user is its answerer and it is pending; otherwise replies an error and returns null. */
	private static State.Question pending(Req r) throws IOException {
		State.User u = r.restUser();
		if (u == null) return null;
		State.Question q = r.state.question(r.path("pid"));
		if (q == null) {
			r.error(404, "apis.zhida.question.notexisted", "问题不存在");
		} else if (!u.userId.equals(q.answererId)) {
			r.error(403, "apis.zhida.question.notanswerer", "不是该问题的回答者");
		} else if (q.status != 1) {
			r.error(400, "apis.zhida.question.validation.status", "该问题不能回答");
		} else {
			return q;
		}
		return null;
	}

	/** A 30–60 s recorded answer; the question becomes answered (free to hear for a day). */
	private static void answer(Req r) throws IOException {
		State.Question q = pending(r);
		if (q == null) return;
		int len = r.intParam("audioLength", -1);
		if (len < 30 || len > 60) {
			r.error(400, AccountRoutes.AUDIO_LENGTH, "语音长度需在30到60秒之间");
			return;
		}
		String url = AccountRoutes.stored(r);
		if (url == null) return;
		q.audioUrl = url;
		q.audioLength = len;
		q.status = 2;
		q.freeEndTime = System.currentTimeMillis() + 24 * 3600 * 1000L;
		r.state.user(q.answererId).questionAnswered++;
		JsonObject o = new JsonObject();
		o.addProperty("url", r.abs(url));
		o.addProperty("audioLength", len);
		r.json(201, o);
	}

	/** {type:"2", content?} refuses the question. */
	private static void refuse(Req r) throws IOException {
		State.Question q = pending(r);
		if (q == null) return;
		if (!"2".equals(r.param("type"))) {
			r.error(400, "apis.zhida.answer.validation.type", "不支持的回答类型");
			return;
		}
		q.status = 3;
		q.refuseContent = r.param("content");
		r.json(201, new JsonObject());
	}
}
