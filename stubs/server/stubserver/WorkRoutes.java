// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The xuanke envelope paths (token as a parameter; {"status","msg","data":{"result"}}): classes, works,
 * tags, materials, users, OSS space.
 */
final class WorkRoutes implements Router.Routes {

	@Override
	public void register(Router router, State state) {
		router.get("/workClass/query", WorkRoutes::classes);
		router.post("/workClass/add", WorkRoutes::addClass);
		router.get("/workClass/add", WorkRoutes::addClass);
		router.post("/workClass/update", WorkRoutes::renameClass);
		router.post("/workClass/remove", WorkRoutes::removeClass);
		router.get("/workSearch/recommend", r -> works(r, "recommend"));
		router.get("/workSearch/newest", r -> works(r, "newest"));
		router.get("/workSearch/fuzzy", r -> works(r, "fuzzy"));
		router.get("/workSearch/bytag", r -> works(r, "bytag"));
		router.get("/workSearch/myself/workInfo", r -> works(r, "myself"));
		router.get("/workSearch/other/workInfo", r -> works(r, "other"));
		router.get("/workSearch/workCount/myself", WorkRoutes::workCount);
		router.get("/searchTag/query", WorkRoutes::searchTags);
		router.get("/workTag/query", WorkRoutes::workTags);
		router.get("/workTag/add", WorkRoutes::addTag);
		router.post("/in/save", WorkRoutes::save);
		router.get("/in/sign", WorkRoutes::sign);
		router.get("/work/praise", WorkRoutes::praise);
		router.get("/in/delete", WorkRoutes::delete);
		router.get("/xkmaterial/queryPage", WorkRoutes::materials);
		router.get("/user/login", WorkRoutes::login);
		router.get("/user/getOneInfo", WorkRoutes::oneInfo);
		router.get("/user/sendSms", WorkRoutes::sendSms);
		router.get("/user/register", WorkRoutes::register);
		router.get("/user/resetPasswd", WorkRoutes::resetPassword);
		router.get("/user/updateInfo", WorkRoutes::updateInfo);
		router.get("/user/getUserType", WorkRoutes::userType);
		router.get("/oss/mySpace", WorkRoutes::ossSpace);
		router.get("/in/detail", WorkRoutes::detail);
		router.get("/work/report", WorkRoutes::report);
		router.get("/user/smsLogin", WorkRoutes::smsLogin);
		router.get("/user/updatePasswd", WorkRoutes::updatePassword);
	}

	private static final String TRUE = "true";

	/** The pageNumber (0-based) / pageSize slice. */
	private static <T> List<T> slice(Req r, List<T> all) {
		int size = Math.max(0, r.intParam("pageSize", 10)), from = Math.max(0, r.intParam("pageNumber", 0)) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static JsonObject content(JsonArray items) {
		JsonObject o = new JsonObject();
		o.add("content", items);
		return o;
	}

	// ---- classes ----

	/** Type 1 public categories; type 2 the token owner's classes. */
	private static void classes(Req r) throws IOException {
		State.User owner = null;
		int type = r.intParam("type", 1);
		if (type == 2 && (owner = r.envUser()) == null) return;
		List<State.WorkClass> list = new ArrayList<>();
		for (State.WorkClass c : r.state.workClasses) {
			if (c.type == type && (owner == null || owner.userId.equals(c.ownerId))) list.add(c);
		}
		JsonArray items = new JsonArray();
		for (State.WorkClass c : slice(r, list)) {
			JsonObject o = new JsonObject();
			o.addProperty("tagId", c.tagId);
			o.addProperty("tagName", c.tagName);
			items.add(o);
		}
		r.ok(content(items));
	}

	private static State.WorkClass ownClass(State.User u, Req r, String name) {
		for (State.WorkClass c : r.state.workClasses) {
			if (u.userId.equals(c.ownerId) && (name == null ? c.tagId.equals(r.param("tagId")) : c.tagName.equals(name))) return c;
		}
		return null;
	}

	private static void addClass(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		String name = r.param("tagName", "").trim();
		if (name.isEmpty() || ownClass(u, r, name) != null) {
			r.envelope("400", name.isEmpty() ? "分类名称不能为空" : "分类已存在", null);
			return;
		}
		State.WorkClass c = new State.WorkClass();
		c.tagId = r.state.nextId("");
		c.tagName = name;
		c.type = r.intParam("type", 2);
		c.ownerId = u.userId;
		r.state.workClasses.add(c);
		r.ok("添加成功", TRUE);
	}

	/** Renames the class and the owner's works filed under it. */
	private static void renameClass(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		State.WorkClass c = ownClass(u, r, null);
		String name = r.param("tagName", "").trim();
		if (c == null || name.isEmpty()) {
			r.envelope("400", c == null ? "分类不存在" : "分类名称不能为空", null);
			return;
		}
		for (State.Work w : r.state.worksOf(u.userId)) if (c.tagName.equals(w.myWorkClass)) w.myWorkClass = name;
		c.tagName = name;
		r.ok("修改成功", TRUE);
	}

	/** Deletes the class; its works keep no class. */
	private static void removeClass(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		State.WorkClass c = ownClass(u, r, null);
		if (c == null) {
			r.envelope("400", "分类不存在", null);
			return;
		}
		for (State.Work w : r.state.worksOf(u.userId)) if (c.tagName.equals(w.myWorkClass)) w.myWorkClass = null;
		r.state.workClasses.remove(c);
		r.ok("删除成功", TRUE);
	}

	// ---- works ----

	/** {"content":[ThreeData],"datas":[same]}. */
	private static void works(Req r, String which) throws IOException {
		State.User u = null;
		// signed out, MineItemFragment asks with token "": an empty page (its header shows over it)
		if (("myself".equals(which) || "other".equals(which)) && r.param("token", "").isEmpty()) which = "none";
		if (("myself".equals(which) || "other".equals(which)) && (u = r.envUser()) == null) return;
		String text = r.param("searchInfo", r.param("tag", "")).toLowerCase(Locale.ROOT);
		List<State.Work> list = new ArrayList<>();
		for (State.Work w : r.state.works.values()) {
			boolean pub = w.push == 1;
			boolean in;
			switch (which) {
				case "newest":
					in = pub && (r.param("workClass") == null || r.param("workClass").equals(w.workClass));
					break;
				case "fuzzy":
					in = pub && (contains(w.title, text) || contains(w.desc, text) || contains(w.keywords, text));
					break;
				case "bytag":
					in = pub && keywords(w.keywords).contains(r.param("tag", ""));
					break;
				case "myself":
					in = u.userId.equals(w.ownerId) && (r.param("myWorkClass") == null || r.param("myWorkClass").equals(w.myWorkClass));
					break;
				case "other":
					in = r.state.collections.contains(u.userId + "|" + w.id);
					break;
				case "none":
					in = false;
					break;
				default:
					in = pub;
			}
			if (in) list.add(w);
		}
		if ("recommend".equals(which)) {
			Collections.sort(list, (a, b) -> a.praiseCnt != b.praiseCnt ? b.praiseCnt - a.praiseCnt : b.readCnt - a.readCnt);
		} else {
			Collections.sort(list, (a, b) -> Long.compare(b.createTime, a.createTime));
		}
		JsonArray items = new JsonArray();
		for (State.Work w : slice(r, list)) items.add(threeData(r, w));
		JsonObject o = content(items);
		o.add("datas", items);
		r.ok(o);
	}

	private static boolean contains(String s, String lowerText) {
		return s != null && s.toLowerCase(Locale.ROOT).contains(lowerText);
	}

	private static List<String> keywords(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) for (String k : s.split("[,，;；\\s]+")) if (!k.isEmpty()) out.add(k);
		return out;
	}

	private static JsonObject threeData(Req r, State.Work w) {
		JsonObject o = new JsonObject();
		o.addProperty("id", w.id);
		o.addProperty("title", w.title);
		o.addProperty("desc", w.desc);
		o.addProperty("readCnt", String.valueOf(w.readCnt));
		o.addProperty("praiseCnt", String.valueOf(w.praiseCnt));
		o.addProperty("thumbnailUrl", r.abs(w.thumbnailUrl));
		o.addProperty("smallThumbnailUrl", r.abs(w.smallThumbnailUrl));
		o.addProperty("version", w.version);
		o.addProperty("workType", w.workType);
		o.addProperty("workUrl", r.abs(w.workUrl));
		o.addProperty("isDefault", String.valueOf(w.isDefault));
		o.addProperty("isPrivate", w.isPrivate);
		o.addProperty("pageNum", w.pageNum);
		o.addProperty("push", String.valueOf(w.push));
		o.addProperty("islocal", "1");
		return o;
	}

	private static void workCount(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		JsonObject o = new JsonObject();
		o.addProperty("workCount", String.valueOf(r.state.worksOf(u.userId).size()));
		r.ok(o);
	}

	// ---- tags ----

	private static JsonArray tagNames(List<State.Tag> tags, boolean hotOnly) {
		JsonArray a = new JsonArray();
		for (State.Tag t : tags) {
			if (hotOnly && !t.isHot) continue;
			JsonObject o = new JsonObject();
			o.addProperty("tagName", t.tagName);
			a.add(o);
		}
		return a;
	}

	/** Hot search tags; a list for SearchFragment, {"content":[…]} for PopWindowTag (which sends isHot). */
	private static void searchTags(Req r) throws IOException {
		JsonArray a = new JsonArray();
		for (JsonElement e : slice(r, toList(tagNames(r.state.searchTags, true)))) a.add(e);
		r.ok(r.param("isHot") != null ? content(a) : a);
	}

	/** Work tags, hot ones for isHot=1|true. */
	private static void workTags(Req r) throws IOException {
		String hot = r.param("isHot", "");
		JsonArray a = new JsonArray();
		for (JsonElement e : slice(r, toList(tagNames(r.state.workTags, "1".equals(hot) || TRUE.equals(hot))))) a.add(e);
		r.ok(content(a));
	}

	private static List<JsonElement> toList(JsonArray a) {
		List<JsonElement> out = new ArrayList<>();
		for (JsonElement e : a) out.add(e);
		return out;
	}

	private static void addTag(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		String name = r.param("tagName", "").trim();
		boolean dup = false;
		for (State.Tag t : r.state.workTags) dup |= t.tagName.equals(name);
		if (name.isEmpty() || dup) {
			r.envelope("400", name.isEmpty() ? "标签不能为空" : "标签已存在", null);
			return;
		}
		State.Tag t = new State.Tag();
		t.tagName = name;
		t.ownerId = u.userId;
		r.state.workTags.add(t);
		r.ok("添加成功", TRUE);
	}

	// ---- saving, sharing, praising, deleting ----

	/** Creates a work for the token owner, or updates the owner's work named by workId/id. */
	private static void save(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		JsonObject map = r.json != null ? r.json : new JsonObject();
		State.Work w = r.state.work(r.param("workId", r.param("id")));
		if (w == null || !u.userId.equals(w.ownerId)) {
			w = new State.Work();
			w.id = r.state.nextId("w");
			w.ownerId = u.userId;
			w.workUrl = "/works/" + w.id;
			w.createTime = System.currentTimeMillis();
			r.state.works.put(w.id, w);
		}
		w.payload = map;
		w.title = str(map, "title", w.title == null ? "未命名作品" : w.title);
		w.desc = str(map, "desc", w.desc == null ? "" : w.desc);
		w.workType = str(map, "workType", w.workType == null ? "004" : w.workType);
		w.thumbnailUrl = str(map, "thumbnailUrl", w.thumbnailUrl == null ? "/files/thumb-default" : w.thumbnailUrl);
		w.smallThumbnailUrl = str(map, "smallThumbnailUrl", w.thumbnailUrl);
		w.keywords = str(map, "keywords", w.keywords);
		w.myKeywords = str(map, "myKeywords", w.myKeywords);
		w.workClass = str(map, "workClass", w.workClass);
		w.myWorkClass = str(map, "myWorkClass", w.myWorkClass);
		w.push = r.intParam("push", w.push);
		w.isPrivate = w.push == 3 ? 1 : r.intParam("isPrivate", 0);
		w.pageNum = r.intParam("pageNum", w.pageNum);
		JsonObject o = new JsonObject();
		o.addProperty("id", w.id);
		o.addProperty("workUrl", r.abs(w.workUrl));
		o.addProperty("title", w.title);
		o.addProperty("desc", w.desc);
		o.addProperty("smallThumbnailUrl", r.abs(w.smallThumbnailUrl));
		o.addProperty("readCount", w.readCnt);
		o.addProperty("push", w.push);
		o.addProperty("pageNum", w.pageNum);
		o.addProperty("workType", w.workType);
		r.envelope("200", "保存成功", o);
	}

	/** A member as text (arrays joined with ","), or the default. */
	private static String str(JsonObject map, String key, String def) {
		JsonElement e = map.get(key);
		if (e == null || e.isJsonNull()) return def;
		if (e.isJsonPrimitive()) return e.getAsString();
		if (e.isJsonArray()) {
			StringBuilder sb = new StringBuilder();
			for (JsonElement x : e.getAsJsonArray()) sb.append(sb.length() > 0 ? "," : "").append(x.isJsonPrimitive() ? x.getAsString() : x.toString());
			return sb.toString();
		}
		return e.toString();
	}

	private static State.Work known(Req r, String id) throws IOException {
		State.Work w = r.state.work(id);
		if (w == null) r.envelope("404", "作品不存在", null);
		return w;
	}

	/** The signed share URL; private works are refused. */
	private static void sign(Req r) throws IOException {
		State.Work w = known(r, r.param("workId", r.param("wordId")));
		if (w == null) return;
		if (w.push == 3) {
			r.envelope("403", "私密作品不能分享", null);
			return;
		}
		r.ok("success", r.abs(w.workUrl) + "?sign=" + hmac(r.state.signSecret, w.id));
	}

	static String hmac(String secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return FileRoutes.hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One praise per (work, client): msg "Y" with the new count, else "N". */
	private static void praise(Req r) throws IOException {
		State.Work w = known(r, r.param("workId"));
		if (w == null) return;
		if (r.state.praises.add(w.id + "|" + r.param("clientId", ""))) {
			w.praiseCnt++;
			r.ok("Y", String.valueOf(w.praiseCnt));
		} else {
			r.ok("N", String.valueOf(w.praiseCnt));
		}
	}

	/** The owner deletes a non-default work. */
	private static void delete(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		State.Work w = known(r, r.param("workId"));
		if (w == null) return;
		if (!u.userId.equals(w.ownerId) || w.isDefault) {
			r.envelope("403", w.isDefault ? "默认作品不能删除" : "不能删除他人的作品", null);
			return;
		}
		r.state.works.remove(w.id);
		for (Iterator<String> it = r.state.collections.iterator(); it.hasNext(); ) if (it.next().endsWith("|" + w.id)) it.remove();
		r.ok("删除成功", TRUE);
	}

	/** Music materials of the type. */
	private static void materials(Req r) throws IOException {
		int type = r.intParam("type", 5);
		List<State.Material> list = new ArrayList<>();
		for (State.Material m : r.state.materials) if (m.type == type) list.add(m);
		JsonArray a = new JsonArray();
		for (State.Material m : slice(r, list)) {
			JsonObject o = new JsonObject();
			o.addProperty("name", m.name);
			o.addProperty("url", r.abs(m.url));
			o.addProperty("size", m.size);
			o.addProperty("typeName", m.typeName);
			a.add(o);
		}
		r.ok(content(a));
	}

	// ---- users ----

	/** Mobile + MD5(password). */
	private static void login(Req r) throws IOException {
		State.User u = r.state.userByMobile(r.param("userName"));
		if (u == null || u.passwordMd5 == null || !u.passwordMd5.equalsIgnoreCase(r.param("passWord", ""))) {
			r.envelope("400", "用户名或密码错误", null);
			return;
		}
		loggedIn(r, u);
	}

	private static void loggedIn(Req r, State.User u) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.userId);
		o.addProperty("token", r.state.issueToken(u.userId));
		o.addProperty("kToken", u.kToken);
		o.addProperty("nickName", u.fullName);
		o.addProperty("logoURL", r.abs(u.imageUrl));
		r.envelope("200", "登录成功", o);
	}

	private static void oneInfo(Req r) throws IOException {
		State.User u = r.state.user(r.param("userId"));
		if (u == null) {
			r.envelope("404", "用户不存在", null);
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("nickName", u.fullName);
		o.addProperty("logoURL", r.abs(u.imageUrl));
		o.addProperty("phoneNumber", u.mobile);
		o.addProperty("selfSign", u.selfSign);
		o.addProperty("sex", u.sex);
		o.addProperty("workCount", String.valueOf(r.state.worksOf(u.userId).size()));
		r.ok(o);
	}

	/** Type 1 register (new numbers only), type 2 reset and 3 SMS login (known numbers only). */
	private static void sendSms(Req r) throws IOException {
		String mobile = r.param("phoneNumber", ""), type = r.param("type", "1");
		boolean known = r.state.userByMobile(mobile) != null;
		if (mobile.isEmpty() || ("1".equals(type) && known) || (("2".equals(type) || "3".equals(type)) && !known)) {
			r.envelope("400", mobile.isEmpty() ? "手机号不能为空" : known ? "该手机号已注册" : "该手机号未注册", null);
			return;
		}
		r.state.newCaptcha(mobile, "sms" + type);
		r.ok("验证码已发送", TRUE);
	}

	private static void register(Req r) throws IOException {
		String mobile = r.param("phoneNumber", "");
		if (r.state.userByMobile(mobile) != null) {
			r.envelope("400", "该手机号已注册", null);
		} else if (!r.state.checkCaptcha(mobile, "sms1", r.param("smsCode"))) {
			r.envelope("400", "验证码错误", null);
		} else {
			State.User u = r.state.newUser();
			u.mobile = mobile;
			u.passwordMd5 = r.param("passWord");
			r.ok("注册成功", TRUE);
		}
	}

	private static void resetPassword(Req r) throws IOException {
		String mobile = r.param("phoneNumber", ""), pass = r.param("passWord", "");
		State.User u = r.state.userByMobile(mobile);
		if (pass.isEmpty() || !pass.equals(r.param("repassWord"))) {
			r.envelope("400", "两次密码不一致", null);
		} else if (u == null || !r.state.checkCaptcha(mobile, "sms2", r.param("smsCode"))) {
			r.envelope("400", "验证码错误", null);
		} else {
			u.passwordMd5 = pass;
			r.ok("修改成功", TRUE);
		}
	}

	/** nickName, selfSign, logoURL, sex. */
	private static void updateInfo(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		if (r.param("nickName") != null) u.fullName = r.param("nickName");
		if (r.param("selfSign") != null) u.selfSign = r.param("selfSign");
		if (r.param("logoURL") != null) u.imageUrl = r.param("logoURL");
		if (r.param("sex") != null) u.sex = r.param("sex");
		r.ok("更新成功", TRUE);
	}

	/** The token owner's creation-module account, as LoginActivity.getUserType reads it. */
	private static void userType(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		JsonObject o = new JsonObject();
		o.addProperty("kToken", u.kToken);
		o.addProperty("kuserType", String.valueOf(u.type));
		o.addProperty("kuserId", u.userId);
		r.ok(o);
	}

	/** The user's upload space and dummy STS credentials (the OSS PutObject lands in the PUT store). */
	private static void ossSpace(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		Map<String, String> space = r.state.ossSpaces.get(u.userId);
		if (space == null) {
			space = new HashMap<>();
			space.put("ossNum", "kc." + u.userId);
			space.put("id", u.userId);
			space.put("accessKeyId", "STS.stub-" + u.userId);
			space.put("accessKeySecret", "stub-secret");
			space.put("securityToken", r.state.issueToken(u.userId));
			r.state.ossSpaces.put(u.userId, space);
		}
		r.ok(Req.GSON.toJsonTree(space));
	}

	// ---- editing, reporting, SMS login, password change ----

	/** The saved editor payload of the token owner's work (AddNewActivity/VoiceBroadcastActivity edit it). */
	private static void detail(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		State.Work w = known(r, r.param("workId"));
		if (w == null) return;
		if (!u.userId.equals(w.ownerId)) {
			r.envelope("403", "不能编辑他人的作品", null);
			return;
		}
		JsonObject o = w.payload != null ? w.payload.deepCopy() : new JsonObject();
		o.addProperty("workId", w.id);
		o.addProperty("title", w.title);
		o.addProperty("workType", w.workType);
		o.addProperty("thumbnailUrl", r.abs(w.thumbnailUrl));
		o.remove("token");
		r.ok(o);
	}

	/** Reports a work (reason required; token optional). */
	private static void report(Req r) throws IOException {
		State.Work w = known(r, r.param("workId"));
		if (w == null) return;
		if (r.param("reason", "").trim().isEmpty()) {
			r.envelope("400", "请选择举报原因", null);
			return;
		}
		State.User u = r.state.userForToken(r.param("token"));
		Map<String, String> report = new HashMap<>();
		report.put("workId", w.id);
		report.put("reason", r.param("reason"));
		report.put("content", r.param("content", ""));
		report.put("by", u != null ? u.userId : r.param("clientId", ""));
		r.state.reports.add(report);
		r.ok("举报成功", TRUE);
	}

	/** Login by the code sent with /user/sendSms type 3; replies as /user/login. */
	private static void smsLogin(Req r) throws IOException {
		String mobile = r.param("phoneNumber", "");
		State.User u = r.state.userByMobile(mobile);
		if (u == null || !r.state.checkCaptcha(mobile, "sms3", r.param("smsCode"))) {
			r.envelope("400", u == null ? "该手机号未注册" : "验证码错误", null);
			return;
		}
		loggedIn(r, u);
	}

	/** Changes the token owner's password: oldPassWord and passWord are MD5 hex. */
	private static void updatePassword(Req r) throws IOException {
		State.User u = r.envUser();
		if (u == null) return;
		String pass = r.param("passWord", "");
		if (u.passwordMd5 == null || !u.passwordMd5.equalsIgnoreCase(r.param("oldPassWord", ""))) {
			r.envelope("400", "原密码错误", null);
		} else if (pass.isEmpty()) {
			r.envelope("400", "新密码不能为空", null);
		} else {
			u.passwordMd5 = pass;
			r.ok("修改成功", TRUE);
		}
	}
}
