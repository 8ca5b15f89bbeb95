// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/** Sign-in (captchas, mobile tokens, WeChat), the current user, binding a mobile, profile and uploads. */
final class AccountRoutes implements Router.Routes {

	static final String NOT_EXISTED = "apis.zhida.useraccount.validation.notexisted";
	static final String CAPTCHA_INVALID = "apis.zhida.captcha.invalid";
	static final String MOBILE_EXISTED = "apis.zhida.account.validation.mobile.existed";
	static final String AUDIO_LENGTH = "apis.zhida.question.validation.audioLength.Size";

	@Override
	public void register(Router router, State state) {
		router.get("/v1/zhida/captchas/{mobile}", AccountRoutes::zhidaCaptcha);
		router.get("/v1/app/captchas/{mobile}", AccountRoutes::appCaptcha);
		router.post("/v1/zhida/accounts/mobiletokens", AccountRoutes::mobileToken);
		router.post("/v1/zhida/weixin/generatetoken", AccountRoutes::wechatToken);
		router.post("/v1/zhida/weixin/generateuser", AccountRoutes::wechatUser);
		router.get("/v1/zhida/accounts/currentuser", AccountRoutes::currentUser);
		router.get("/v1/app/accounts/currentuser", AccountRoutes::currentUser);
		router.put("/v1/app/accounts/daren", AccountRoutes::bindMobile);
		router.put("/v1/zhida/accounts", AccountRoutes::updateAccount);
		router.post("/v1/zhida/avatar/upload", AccountRoutes::avatar);
		router.post("/v1/zhida/bizaudios/upload", AccountRoutes::voiceIntro);
		router.post("/v1/bizphoto/upload", AccountRoutes::photo);
		router.post("/v1/xktlogo/upload", AccountRoutes::photo);
	}

	/** Type 2 (login) needs an existing user; any other type just stores a code. */
	private static void zhidaCaptcha(Req r) throws IOException {
		String mobile = r.path("mobile"), type = r.param("type", "2");
		if ("2".equals(type) && r.state.userByMobile(mobile) == null) {
			r.error(400, NOT_EXISTED, "该手机号未注册");
			return;
		}
		r.state.newCaptcha(mobile, "rest" + type);
		r.empty(204);
	}

	/** A bind code for any mobile. */
	private static void appCaptcha(Req r) throws IOException {
		r.state.newCaptcha(r.path("mobile"), "rest" + r.param("type", "3"));
		r.empty(204);
	}

	/** Mobile + login code → token. */
	private static void mobileToken(Req r) throws IOException {
		String mobile = r.param("mobile");
		if (!r.state.checkCaptcha(mobile, "rest2", r.param("captcha"))) {
			r.error(400, CAPTCHA_INVALID, "验证码错误");
			return;
		}
		State.User u = r.state.userByMobile(mobile);
		if (u == null) {
			r.error(400, NOT_EXISTED, "该手机号未注册");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("token", r.state.issueToken(u.userId));
		r.json(200, o);
	}

	/** WeChat code → openId; a token only when a user has that openId. */
	private static void wechatToken(Req r) throws IOException {
		String code = r.param("code");
		if (code == null || code.isEmpty()) {
			r.error(400, "apis.zhida.weixin.code.invalid", "授权码无效");
			return;
		}
		noteClient(r);
		// No WeChat service is asked for the openId: a code not in wechatCodes maps to "wx_" plus
		// the code, so code abc gives openId wx_abc on every call.
		String openId = r.state.wechatCodes.containsKey(code) ? r.state.wechatCodes.get(code) : "wx_" + code;
		JsonObject o = new JsonObject();
		o.addProperty("openId", openId);
		State.User u = r.state.userByOpenId(openId);
		if (u != null) o.addProperty("token", r.state.issueToken(u.userId));
		r.json(200, o);
	}

	/** A user (no mobile) for the openId, and a token. */
	private static void wechatUser(Req r) throws IOException {
		String openId = r.param("openId");
		if (openId == null || openId.isEmpty()) {
			r.error(400, "apis.zhida.weixin.openid.invalid", "openId 无效");
			return;
		}
		noteClient(r);
		State.User u = r.state.userByOpenId(openId);
		if (u == null) {
			u = r.state.newUser();
			u.openId = openId;
			u.fullName = "微信用户" + u.userId.substring(1);
		}
		JsonObject o = new JsonObject();
		o.addProperty("openId", openId);
		o.addProperty("token", r.state.issueToken(u.userId));
		r.json(200, o);
	}

	private static void noteClient(Req r) {
		if (r.param("clientToken") != null) r.state.clientTokens.add(r.param("clientToken"));
	}

	/** The flat UserInfo of the Token header's user. */
	private static void currentUser(Req r) throws IOException {
		State.User u = r.restUser();
		if (u != null) r.json(200, userInfo(r, u));
	}

	static JsonObject userInfo(Req r, State.User u) {
		int asked = 0;
		for (State.Question q : r.state.questions.values()) if (u.userId.equals(q.requesterId)) asked++;
		JsonObject o = new JsonObject();
		o.addProperty("existed", 1);
		o.addProperty("userId", u.userId);
		o.addProperty("orgId", u.orgId);
		o.addProperty("sourceId", 303);
		o.addProperty("type", u.type);
		o.addProperty("isAudit", u.isAudit);
		o.addProperty("fullName", u.fullName);
		o.addProperty("title", u.title);
		o.addProperty("intro", u.intro);
		o.addProperty("imageUrl", r.abs(u.imageUrl != null ? u.imageUrl : "/files/avatar-default"));
		o.addProperty("mobile", u.mobile);
		o.addProperty("bizcardId", u.bizcardId);
		o.addProperty("starBanner", r.abs(u.starBanner));
		o.addProperty("subscribedCount", r.state.followers(u.userId));
		o.addProperty("hasSubscribed", 0);
		o.addProperty("questionAnswered", u.questionAnswered);
		o.addProperty("questionPrice", u.questionPrice);
		o.addProperty("listenPrice", u.listenPrice);
		o.addProperty("listenPercent4Requester", u.listenPercent4Requester);
		o.addProperty("answerPercent4Answer", 1 - u.listenPercent4Requester);
		o.addProperty("questionExpireTime", 48);
		o.addProperty("asked", asked);
		o.addProperty("isSelfQuestion", 0);
		o.addProperty("classFlag", 0);
		o.addProperty("courseUrl", "");
		o.addProperty("vip", u.vip);
		o.addProperty("xktAuditstatus", 0);
		o.addProperty("xktName", u.xktName);
		o.addProperty("xktLogo", r.abs(u.xktLogo));
		o.addProperty("xktIntro", u.xktIntro);
		for (String money : new String[]{"totalIncome", "unpaidIncome", "zhidaEarning", "zhidaRevenue", "xktEarning", "xktRevenue", "xktPercent4Owner"}) {
			o.addProperty(money, 0);
		}
		return o;
	}

	/** Bind code; the mobile must not belong to another user. */
	private static void bindMobile(Req r) throws IOException {
		State.User u = r.restUser();
		if (u == null) return;
		String mobile = r.param("mobile");
		State.User owner = r.state.userByMobile(mobile);
		if (owner != null && owner != u) {
			r.error(400, MOBILE_EXISTED, "手机号已被占用");
		} else if (!r.state.checkCaptcha(mobile, "rest3", r.param("captcha"))) {
			r.error(400, CAPTCHA_INVALID, "验证码错误");
		} else {
			u.mobile = mobile;
			r.empty(204);
		}
	}

	/** Name and title. */
	private static void updateAccount(Req r) throws IOException {
		State.User u = r.restUser();
		if (u == null) return;
		if (r.param("fullName") != null) u.fullName = r.param("fullName");
		if (r.param("title") != null) u.title = r.param("title");
		r.empty(204);
	}

	/** The upload becomes the user's avatar. */
	private static void avatar(Req r) throws IOException {
		State.User u = r.restUser();
		String url = u == null ? null : stored(r);
		if (url == null) return;
		u.imageUrl = url;
		urlReply(r, url, -1);
	}

	/** A 30–60 s voice introduction. */
	private static void voiceIntro(Req r) throws IOException {
		State.User u = r.restUser();
		if (u == null) return;
		int len = r.intParam("audioLength", -1);
		if (len < 30 || len > 60) {
			r.error(400, AUDIO_LENGTH, "语音长度需在30到60秒之间");
			return;
		}
		String url = stored(r);
		if (url == null) return;
		u.voiceUrl = url;
		u.voiceLength = len;
		urlReply(r, url, len);
	}

	/** A business-card photo, or the xkt logo (kept on the user). */
	private static void photo(Req r) throws IOException {
		State.User u = r.restUser();
		String url = u == null ? null : stored(r);
		if (url == null) return;
		if (r.path.endsWith("/xktlogo/upload")) u.xktLogo = url;
		urlReply(r, url, -1);
	}

	/** Stores the first uploaded file; replies 400 (and returns null) when there is none. */
	static String stored(Req r) throws IOException {
		Req.Part p = r.file();
		if (p == null) {
			r.error(400, "apis.upload.file.empty", "没有上传文件");
			return null;
		}
		return r.state.store(p.bytes, p.contentType, p.fileName);
	}

	static void urlReply(Req r, String url, int audioLength) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("url", r.abs(url));
		if (audioLength >= 0) o.addProperty("audioLength", audioLength);
		r.json(200, o);
	}
}
