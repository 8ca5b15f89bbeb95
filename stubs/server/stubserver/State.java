// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows, in memory, filled from seed.json at start. Handlers run one at a time
 * (Server synchronises on this object); tests may read it through the public members.
 */
public final class State {

	public static final class User {
		public String userId, mobile, fullName, title, intro, imageUrl, bizcardId, orgId, starBanner;
		public String openId, passwordMd5, selfSign, sex = "0", kToken, xktName, xktLogo, xktIntro;
		public String voiceUrl;
		public int type = 1, isAudit, questionAnswered, voiceLength, vip;
		public float questionPrice, listenPrice, listenPercent4Requester;
		public long createTime;
		public List<String> catalogIds = new ArrayList<>();
	}

	public static final class Question {
		public String pid, requesterId, answererId, majiaId = "", majiaName, majiaLogoUrl, content, refuseContent;
		public String audioUrl;
		public float fee;
		public int type = 1, status = 1, audioLength, listenedCount;
		public long createTime, freeEndTime;
	}

	public static final class Listen {
		public String userId, pid;
		public long time;
	}

	public static final class Catalog {
		public String catalogId, catalogName;
	}

	public static final class WorkClass {
		public String tagId, tagName, ownerId;
		public int type = 2;
	}

	public static final class Tag {
		public String tagName, ownerId;
		public boolean isHot;
	}

	public static final class Work {
		public String id, ownerId, title, desc, workType, workUrl, thumbnailUrl, smallThumbnailUrl;
		public String version = "1", workClass, myWorkClass, keywords, myKeywords;
		public int readCnt, praiseCnt, pageNum = 1, push = 1, isPrivate;
		public boolean isDefault;
		public long createTime;
		public com.google.gson.JsonObject payload;
	}

	public static final class Material {
		public String name, url, typeName;
		public long size;
		public int type = 5;
	}

	public static final class StoredFile {
		public String id, contentType, name, text, base64;
		public byte[] bytes;
	}

	public static final class Playable {
		public String uid, type, file;
	}

	public static final class ConvertItem {
		public String fileId;
		public List<Map<String, String>> videos = new ArrayList<>();
		public com.google.gson.JsonObject doc;
	}

	public static final class Update {
		public int versionCode;
		public String versionName, releaseNote, file;
	}

	public static final class Knowledge {
		public String id, knowledgeType = "Video";
		public final List<com.google.gson.JsonObject> comments = new ArrayList<>();
		public final Set<String> collectedBy = new HashSet<>(), supportedBy = new HashSet<>(), markedBy = new HashSet<>();
	}

	static final class Captcha {
		final String code;
		final long expiry;

		Captcha(String code, long expiry) {
			this.code = code;
			this.expiry = expiry;
		}
	}

	/** The shape of seed.json. */
	static final class Seed {
		List<User> users = new ArrayList<>();
		List<Catalog> catalogs = new ArrayList<>();
		List<Question> questions = new ArrayList<>();
		List<Listen> listens = new ArrayList<>();
		List<Map<String, String>> subscriptions = new ArrayList<>();
		List<WorkClass> workClasses = new ArrayList<>();
		List<Work> works = new ArrayList<>();
		List<Map<String, String>> collections = new ArrayList<>();
		List<Tag> workTags = new ArrayList<>(), searchTags = new ArrayList<>();
		List<Material> materials = new ArrayList<>();
		List<StoredFile> files = new ArrayList<>();
		List<Playable> playables = new ArrayList<>();
		List<ConvertItem> convertItems = new ArrayList<>();
		List<Knowledge> knowledges = new ArrayList<>();
		Map<String, String> wechatCodes = new HashMap<>();
		List<String> playSecrets = new ArrayList<>();
		String signSecret = "stub";
		Update update;
	}

	private static final long CAPTCHA_LIFE = 10 * 60 * 1000L;
	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	String baseUrl;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, String> tokens = new HashMap<>();
	public final Set<String> clientTokens = new HashSet<>();
	final Map<String, Captcha> captchas = new HashMap<>();
	private final Map<String, String> lastCaptcha = new HashMap<>();
	public final Map<String, String> wechatCodes;
	public final List<Catalog> catalogs;
	public final Map<String, Set<String>> subscriptions = new HashMap<>();
	public final Map<String, Question> questions = new LinkedHashMap<>();
	public final List<Listen> listens;
	public final Map<String, StoredFile> files = new HashMap<>();
	/** Bodies PUT to unrouted paths (path → file), and the same keyed without the first segment (OSS bucket). */
	public final Map<String, StoredFile> putStore = new HashMap<>(), putStoreNoBucket = new HashMap<>();
	public final List<Playable> playables;
	public final List<String> playSecrets;
	public final List<WorkClass> workClasses;
	public final List<Tag> workTags, searchTags;
	public final Map<String, Work> works = new LinkedHashMap<>();
	public final Set<String> praises = new HashSet<>();
	public final Set<String> collections = new HashSet<>();
	/** Work reports (/work/report): workId, reason, content, userId or clientId. */
	public final List<Map<String, String>> reports = new ArrayList<>();
	public final List<Material> materials;
	public final Map<String, Map<String, String>> ossSpaces = new HashMap<>();
	public final Map<String, ConvertItem> convertItems = new HashMap<>();
	public final Map<String, Knowledge> knowledges = new HashMap<>();
	public final Update update;
	final String signSecret;

	State(Seed seed) {
		for (User u : seed.users) addUser(u);
		for (Map<String, String> s : seed.subscriptions) follow(s.get("userId"), s.get("answererId"));
		for (Question q : seed.questions) questions.put(q.pid, q);
		for (Work w : seed.works) works.put(w.id, w);
		for (Map<String, String> c : seed.collections) collections.add(c.get("userId") + "|" + c.get("workId"));
		for (StoredFile f : seed.files) {
			f.bytes = f.base64 != null ? Base64.getDecoder().decode(f.base64) : f.text.getBytes(StandardCharsets.UTF_8);
			f.text = f.base64 = null;
			files.put(f.id, f);
		}
		for (ConvertItem c : seed.convertItems) convertItems.put(c.fileId, c);
		for (Knowledge k : seed.knowledges) knowledges.put(k.id, k);
		catalogs = seed.catalogs;
		listens = seed.listens;
		wechatCodes = seed.wechatCodes;
		playables = seed.playables;
		playSecrets = seed.playSecrets;
		workClasses = seed.workClasses;
		workTags = seed.workTags;
		searchTags = seed.searchTags;
		materials = seed.materials;
		update = seed.update;
		signSecret = seed.signSecret;
	}

	/** Reads seed.json: -Dkachang.seed, else stubs/server/seed.json found from the working directory or the class location upwards. */
	static State load() throws IOException {
		String prop = System.getProperty("kachang.seed");
		File seed = prop != null ? new File(prop) : find(new File("").getAbsoluteFile());
		if (seed == null) {
			try {
				seed = find(new File(State.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		if (seed == null) throw new IOException("stubs/server/seed.json not found");
		try (Reader r = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
			return new State(Req.GSON.fromJson(r, Seed.class));
		}
	}

	private static File find(File dir) {
		for (File d = dir; d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/seed.json");
			if (f.isFile()) return f;
		}
		return null;
	}

	// ---- ids, users, tokens ----

	synchronized String nextId(String prefix) {
		return prefix + (++seq);
	}

	void addUser(User u) {
		if (u.kToken == null) u.kToken = "k" + u.userId;
		users.put(u.userId, u);
	}

	User newUser() {
		User u = new User();
		u.userId = nextId("u");
		u.fullName = "用户" + u.userId.substring(1);
		u.imageUrl = "/files/avatar-default";
		u.orgId = "org1";
		u.createTime = System.currentTimeMillis();
		addUser(u);
		return u;
	}

	public User user(String userId) {
		return userId == null ? null : users.get(userId);
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
		return null;
	}

	User userByOpenId(String openId) {
		for (User u : users.values()) if (openId != null && openId.equals(u.openId)) return u;
		return null;
	}

	public User userForToken(String token) {
		return token == null ? null : user(tokens.get(token));
	}

	/** A new token for the user (the same namespace serves the REST header and the envelope parameter). */
	public String issueToken(String userId) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, userId);
		return t;
	}

	// ---- captchas (no SMS gateway: logged and readable here) ----

	String newCaptcha(String mobile, String purpose) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		captchas.put(mobile + "|" + purpose, new Captcha(code, System.currentTimeMillis() + CAPTCHA_LIFE));
		lastCaptcha.put(mobile, code);
		System.out.println("[stubserver] captcha for " + mobile + " (" + purpose + "): " + code);
		return code;
	}

	/** True (and the code is used up) when the code matches an unexpired one for this purpose. */
	boolean checkCaptcha(String mobile, String purpose, String code) {
		Captcha c = captchas.get(mobile + "|" + purpose);
		if (c == null || code == null || !c.code.equals(code.trim()) || c.expiry < System.currentTimeMillis()) return false;
		captchas.remove(mobile + "|" + purpose);
		return true;
	}

	/** The last code sent to this mobile, whatever its purpose. */
	public String captchaFor(String mobile) {
		return lastCaptcha.get(mobile);
	}

	// ---- zhida ----

	void follow(String userId, String answererId) {
		Set<String> s = subscriptions.get(userId);
		if (s == null) subscriptions.put(userId, s = new HashSet<>());
		s.add(answererId);
	}

	boolean follows(User caller, String answererId) {
		return caller != null && subscriptions.containsKey(caller.userId) && subscriptions.get(caller.userId).contains(answererId);
	}

	int followers(String answererId) {
		int n = 0;
		for (Set<String> s : subscriptions.values()) if (s.contains(answererId)) n++;
		return n;
	}

	public Question question(String pid) {
		return questions.get(pid);
	}

	// ---- files ----

	/** Stores bytes and returns the server-relative URL "/files/{id}". */
	String store(byte[] bytes, String contentType, String name) {
		StoredFile f = new StoredFile();
		f.id = nextId("f");
		f.bytes = bytes;
		f.contentType = contentType == null || contentType.isEmpty() || contentType.startsWith("application/octet-stream")
				|| contentType.startsWith("application/x-www-form-urlencoded") ? guessType(name) : contentType;
		f.name = name;
		files.put(f.id, f);
		return "/files/" + f.id;
	}

	public StoredFile file(String id) {
		return files.get(id);
	}

	static String guessType(String name) {
		String n = name == null ? "" : name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".amr")) return "audio/amr";
		return "application/octet-stream";
	}

	// ---- works ----

	public Work work(String id) {
		return id == null ? null : works.get(id);
	}

	List<Work> worksOf(String ownerId) {
		List<Work> out = new ArrayList<>();
		for (Work w : works.values()) if (ownerId.equals(w.ownerId)) out.add(w);
		return out;
	}

	WorkClass workClass(String tagId) {
		for (WorkClass c : workClasses) if (c.tagId.equals(tagId)) return c;
		return null;
	}
}
