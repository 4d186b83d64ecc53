/* Stand-in for the app's servers (stations, members and cards, repair, the push web service, the ad
 * server and the data files): a JDK HTTP server on 127.0.0.1 that routes by path whatever the host and query. */
package tw.com.garvalia.youbike.stub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** A route answers a JsonElement, bytes (a file) or null (404). */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** One request: path, form fields (query, url-encoded or multipart text) and multipart files. */
	public static class Req {
		public final String path;
		public final Map<String, String> form = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath();
			parse(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else
				parse(new String(body, StandardCharsets.UTF_8));
		}

		/** Fields of a query-like text (the photo's info). */
		Req(String text) {
			path = "";
			parse(text);
		}

		public String field(String key) {
			String v = form.get(key);
			return v == null ? "" : v;
		}

		private void parse(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					form.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}

		private void multipart(byte[] body, String boundary) {
			// ISO-8859-1 maps bytes 1:1, so the file bytes come back unchanged
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = part.substring(0, h);
				String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find())
					continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename="))
					files.put(name.group(1), bytes);
				else
					form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	public static class Member {
		public String phone, passwd, cn, mail, moption;
		/** CardM fields: mobil, cno, cid, ctyp, sdat. */
		public final List<JsonObject> cards = new ArrayList<JsonObject>();
	}

	public static class Report {
		public String itemid, info;
		public Map<String, String> form;
		public byte[] photo;
	}

	private static final String SID_ERR = "連線逾時，請重新開啟程式";
	private static final String TOKEN_ERR = "會員驗證失敗，請重新登入";

	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final SecureRandom rnd = new SecureRandom();
	private final Set<String> sids = new HashSet<String>(), verified = new HashSet<String>(), challenges = new HashSet<String>();
	private final Map<String, String> tokens = new HashMap<String, String>(), sms = new HashMap<String, String>(),
			sent = new HashMap<String, String>();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, JsonObject> registrations = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonArray> pushes = new HashMap<String, JsonArray>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<String> logs = new ArrayList<String>();
	private final JsonObject rides;
	private String appVersion, base;
	private boolean held;
	private final JsonObject ads;
	private HttpServer server;
	private ExecutorService pool;

	public StubServer() throws IOException {
		Matcher v = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(
				new File(System.getProperty("user.dir"), "src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8));
		appVersion = v.find() ? v.group(1) : "";
		rides = read("utran.json").getAsJsonObject();
		ads = read("adserver/ads.json").getAsJsonObject();
		for (JsonElement e : read("members.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Member m = new Member();
			m.phone = o.get("phone").getAsString();
			m.passwd = o.get("passwd").getAsString();
			m.cn = o.get("cn").getAsString();
			m.mail = o.get("mail").getAsString();
			m.moption = o.get("moption").getAsString();
			for (JsonElement c : o.getAsJsonArray("cards"))
				addCard(m, c.getAsJsonObject().get("ct").getAsString(), c.getAsJsonObject().get("ctn").getAsString());
			members.put(m.phone, m);
		}

		routes.put("/get_gwjs2.php", this::stations);
		routes.put("/login.php", this::login);
		routes.put("/auth2.php", this::auth2);
		routes.put("/regist0.php", r -> sendSms(r, false));
		routes.put("/forgot0.php", r -> sendSms(r, true));
		routes.put("/regist1.php", this::regist1);
		routes.put("/regist3.php", this::regist3);
		routes.put("/forgot1.php", this::forgot1);
		routes.put("/updmem2.php", this::updmem);
		routes.put("/getcard2.php", this::getcard);
		routes.put("/binding2.php", this::binding);
		routes.put("/delcard2.php", this::delcard);
		routes.put("/utran.php", this::utran);
		routes.put("/repair.php", this::repair);
		routes.put("/app/gmail.php", this::photo);
		routes.put("/YoubikeWS/auth", this::wsAuth);
		routes.put("/YoubikeWS/register", this::wsRegister);
		routes.put("/YoubikeWS/logout", this::wsLogout);
		routes.put("/YoubikeWS/fetch", this::wsFetch);
		routes.put("/YoubikeWS/log", this::wsLog);
		routes.put("/app_version.php", r -> obj("android_version", appVersion));
		routes.put("/json_new/", this::file); // a key ending in "/" serves every path under it
		routes.put("/adserver/app.json", this::ad);
		routes.put("/adserver/track", r -> obj("result", "ok"));
		routes.put("/adserver/", this::file);
	}

	/** Starts on a free port; returns the base URL http://127.0.0.1:PORT. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", this::serve);
		server.start();
		return base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Makes the path answer with r; returns the route it had. */
	public synchronized Route route(String path, Route r) {
		return routes.put(path, r);
	}

	/** Holds the path's answers until open(); the server answers other paths meanwhile. */
	public synchronized void hold(String path) {
		Route r = routes.get(path);
		held = true;
		routes.put(path, q -> {
			while (held)
				wait(); // a route runs holding this lock: waiting lets other requests through
			return r.handle(q);
		});
	}

	public synchronized void open() {
		held = false;
		notifyAll();
	}

	// ---- for tests
	/** The last SMS code sent to the phone (kept after use). */
	public synchronized String lastSms(String phone) {
		return sent.get(phone);
	}

	public synchronized void setAppVersion(String v) {
		appVersion = v;
	}

	/** Makes the zone answer the banner of that name in adserver/ads.json (image, html, gif). */
	public synchronized void setAd(int zone, String banner) {
		ads.getAsJsonObject("zones").addProperty(String.valueOf(zone), banner);
	}

	public synchronized Member member(String phone) {
		return members.get(phone);
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	/** Push registrations by device id: phone, os_version, os_type, name, email, isPush, region. */
	public synchronized Map<String, JsonObject> registrations() {
		return new LinkedHashMap<String, JsonObject>(registrations);
	}

	public synchronized List<String> logs() {
		return new ArrayList<String>(logs);
	}

	/** Adds a message to the phone's push history (n_type 1 news, 2 emergency, 3 rent/return, 4 charge). */
	public synchronized void addPush(String phone, int nType, String newsId, String link, String msg) {
		JsonObject p = new JsonObject();
		p.addProperty("n_type", nType);
		p.addProperty("news_id", newsId);
		p.addProperty("link", link);
		p.addProperty("msg", msg);
		p.addProperty("timems", System.currentTimeMillis());
		p.addProperty("pushdate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		if (!pushes.containsKey(phone))
			pushes.put(phone, new JsonArray());
		pushes.get(phone).add(p);
	}

	// ---- dispatch
	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			Object out = null;
			synchronized (this) {
				Route h = routes.get(r.path);
				for (Map.Entry<String, Route> e : routes.entrySet())
					if (h == null && e.getKey().endsWith("/") && r.path.startsWith(e.getKey()))
						h = e.getValue();
				if (h != null)
					out = h.handle(r);
			}
			byte[] b = out instanceof byte[] ? (byte[]) out
					: out == null ? "Not Found".getBytes() : out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r.path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Object file(Req r) throws IOException {
		File f = new File(StubCrypto.DATA, r.path.substring(1));
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- stations, app login
	private Object stations(Req r) throws IOException {
		if (!StubCrypto.hex(StubCrypto.digest(r.field("s_r") + r.field("s_t"))).equals(r.field("s_k")))
			return objectReply(false, "驗證碼錯誤");
		String name = "stations/" + r.field("local") + ".json";
		JsonArray list = new File(StubCrypto.DATA, name).isFile() ? read(name).getAsJsonArray() : new JsonArray();
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		for (JsonElement s : list)
			s.getAsJsonObject().addProperty("mday", now);
		return objectReply(true, list);
	}

	// ---- ad server: the banner of the zone asked (z), its files under this server
	private Object ad(Req r) {
		JsonElement name = ads.getAsJsonObject("zones").get(r.field("z"));
		if (name == null) {
			JsonObject none = obj("result", "99");
			none.addProperty("error_msg", "no ad");
			return none;
		}
		JsonObject o = obj("result", "0");
		o.addProperty("error_msg", "");
		o.add("item", JsonParser.parseString(ads.getAsJsonObject("banners").get(name.getAsString()).toString().replace("{server}", base)));
		return o;
	}

	private Object login(Req r) {
		if (!r.field("account").equals(StubCrypto.setting("account")) || !r.field("passwd").equals(StubCrypto.setting("passwd")))
			return arrayReply(0, "帳號或密碼錯誤");
		String sid = random(16);
		sids.add(sid);
		return arrayReply(1, sid);
	}

	// ---- members
	private Object auth2(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		Member m = members.get(r.field("phone"));
		if (m == null || !m.passwd.equals(r.field("passwd")))
			return arrayReply(0, "帳號或密碼錯誤");
		String token = random(16);
		tokens.put(token, m.phone);
		JsonObject v = obj("yb_token", token);
		v.addProperty("cn", m.cn);
		v.addProperty("mail", m.mail);
		v.addProperty("moption", m.moption);
		return arrayReply(1, v);
	}

	private Object sendSms(Req r, boolean forgot) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		String phone = r.field("phone");
		if (!forgot && members.containsKey(phone))
			return arrayReply(0, "此手機號碼已註冊");
		if (forgot && !members.containsKey(phone))
			return arrayReply(0, "此手機號碼尚未註冊");
		sms.put(phone, String.format("%06d", rnd.nextInt(1000000)));
		sent.put(phone, sms.get(phone));
		verified.remove(phone);
		return arrayReply(1, "驗證碼已傳送至 " + phone);
	}

	private boolean checkSms(Req r) {
		String code = sms.get(r.field("phone"));
		if (code == null || !code.equals(r.field("hashno")))
			return false;
		sms.remove(r.field("phone"));
		return true;
	}

	private Object regist1(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		if (!checkSms(r))
			return arrayReply(0, "驗證碼錯誤");
		verified.add(r.field("phone"));
		return arrayReply(1, "手機號碼驗證成功");
	}

	private Object regist3(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		String phone = r.field("phone");
		if (members.containsKey(phone))
			return arrayReply(0, "此手機號碼已註冊");
		if (!verified.contains(phone))
			return arrayReply(0, "手機號碼尚未驗證");
		if (cardTaken(r.field("ctn")))
			return arrayReply(0, "卡片已註冊");
		Member m = new Member();
		m.phone = phone;
		m.passwd = r.field("passwd");
		m.cn = dec(r.field("cn"));
		m.mail = r.field("mail");
		m.moption = r.field("moption");
		addCard(m, r.field("ct"), r.field("ctn"));
		members.put(phone, m);
		verified.remove(phone);
		return arrayReply(1, "會員註冊成功");
	}

	private Object forgot1(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		Member m = members.get(r.field("phone"));
		if (m == null || !checkSms(r))
			return arrayReply(0, "驗證碼錯誤");
		m.passwd = r.field("passwd");
		return arrayReply(1, "密碼已變更");
	}

	/** The member of a yb_token issued to the request's phone, or null. */
	private Member byToken(Req r) {
		return r.field("phone").equals(tokens.get(r.field("yb_token"))) ? members.get(r.field("phone")) : null;
	}

	private Object updmem(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		Member m = byToken(r);
		if (m == null)
			return arrayReply(0, TOKEN_ERR);
		m.passwd = r.field("passwd");
		m.cn = dec(r.field("cn"));
		m.mail = dec(r.field("mail"));
		m.moption = r.field("moption");
		return arrayReply(1, "會員資料已更新");
	}

	// ---- cards
	private Object getcard(Req r) {
		if (!sids.contains(r.field("sid")))
			return objectReply(false, SID_ERR);
		Member m = byToken(r);
		if (m == null)
			return objectReply(false, TOKEN_ERR);
		JsonArray list = new JsonArray();
		for (JsonObject c : m.cards)
			list.add(c);
		return objectReply(true, list);
	}

	private Object binding(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		Member m = byToken(r);
		if (m == null)
			return arrayReply(0, TOKEN_ERR);
		if (m.cards.size() >= 5)
			return arrayReply(0, "最多只能綁定5張卡片");
		if (cardTaken(r.field("ctn")))
			return arrayReply(0, "卡片已註冊");
		addCard(m, r.field("ct"), r.field("ctn"));
		return arrayReply(1, "卡片綁定成功");
	}

	private Object delcard(Req r) {
		if (!sids.contains(r.field("sid")))
			return arrayReply(0, SID_ERR);
		Member m = byToken(r);
		if (m == null)
			return arrayReply(0, TOKEN_ERR);
		for (JsonObject c : m.cards)
			if (c.get("cid").getAsString().equals(r.field("cardnohash"))) {
				m.cards.remove(c);
				return arrayReply(1, "卡片已刪除");
			}
		return arrayReply(0, "查無此卡片");
	}

	/** Ride records of the card (utran.json by card number), newest first. */
	private Object utran(Req r) {
		if (!sids.contains(r.field("sid")))
			return objectReply(false, SID_ERR);
		for (Member m : members.values())
			for (JsonObject c : m.cards)
				if (c.get("cid").getAsString().equals(r.field("cid"))) {
					List<JsonObject> list = new ArrayList<JsonObject>();
					JsonArray recs = rides.getAsJsonArray(c.get("cno").getAsString());
					if (recs != null)
						for (JsonElement e : recs) {
							JsonObject t = e.getAsJsonObject().deepCopy();
							t.addProperty("cid", r.field("cid"));
							t.addProperty("ctyp", c.get("ctyp").getAsString());
							list.add(t);
						}
					list.sort((x, y) -> y.get("rdat").getAsString().compareTo(x.get("rdat").getAsString()));
					JsonArray out = new JsonArray();
					for (JsonObject t : list)
						out.add(t);
					return objectReply(true, out);
				}
		return objectReply(false, "查無此卡片");
	}

	private boolean cardTaken(String ctn) {
		for (Member m : members.values())
			for (JsonObject c : m.cards)
				if (c.get("cno").getAsString().equals(ctn))
					return true;
		return false;
	}

	/** Adds a card; its cid (the app's cardnohash) is the SHA-1 hex of the number. */
	private void addCard(Member m, String ct, String ctn) {
		JsonObject c = obj("mobil", m.phone);
		c.addProperty("cno", ctn);
		try {
			c.addProperty("cid", StubCrypto.hex(MessageDigest.getInstance("SHA-1").digest(ctn.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		c.addProperty("ctyp", ct);
		c.addProperty("sdat", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		m.cards.add(c);
	}

	// ---- repair
	private Object repair(Req r) {
		JsonObject o = new JsonObject();
		if (!sids.contains(r.field("sid"))) {
			o.addProperty("retCode", 0);
			o.addProperty("retVal", SID_ERR);
			return o;
		}
		Report rep = new Report();
		rep.form = new HashMap<String, String>(r.form);
		rep.form.put("desc", dec(r.field("desc")));
		rep.itemid = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", reports.size() + 1);
		reports.add(rep);
		o.addProperty("retCode", 1);
		o.add("retVal", obj("itemid", rep.itemid));
		return o;
	}

	/** Keeps the photo with the last report of the info text's phone and station, else the last report. */
	private Object photo(Req r) {
		Req info = new Req(r.field("info"));
		Report rep = reports.isEmpty() ? null : reports.get(reports.size() - 1);
		for (Report x : reports)
			if (info.field("phone").equals(x.form.get("phone")) && info.field("sno").equals(x.form.get("sno")))
				rep = x;
		if (rep == null)
			return obj("result", "no report");
		rep.info = r.field("info");
		rep.photo = r.files.get("file");
		return obj("result", "ok");
	}

	// ---- push web service
	private Object wsAuth(Req r) {
		String c = random(16);
		challenges.add(c);
		return obj("result", c);
	}

	/** The request's data object when its token decrypts to an issued challenge (used once), else null. */
	private JsonObject wsData(Req r) {
		JsonObject d = JsonParser.parseString(r.field("data")).getAsJsonObject();
		String c = d.has("token") ? StubCrypto.decrypt(d.get("token").getAsString()) : null;
		return c != null && challenges.remove(c) ? d : null;
	}

	private Object wsRegister(Req r) {
		JsonObject d = wsData(r);
		if (d == null)
			return ws(obj("result", "invalid token"));
		d.remove("token");
		registrations.put(d.get("device_id").getAsString(), d);
		return ws(obj("result", "ok"));
	}

	private Object wsLogout(Req r) {
		JsonObject d = wsData(r);
		if (d == null)
			return ws(obj("result", "invalid token"));
		JsonObject reg = registrations.get(d.get("device_id").getAsString());
		if (reg != null)
			reg.addProperty("phone", "");
		return ws(obj("result", "ok"));
	}

	/** Broadcast messages (push.json) and the phone's own history, newest first. */
	private Object wsFetch(Req r) throws IOException {
		JsonObject d = wsData(r);
		if (d == null)
			return ws(obj("result", "invalid token"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : read("push.json").getAsJsonArray())
			list.add(e.getAsJsonObject());
		JsonArray own = pushes.get(d.get("phone").getAsString());
		if (own != null && !d.get("phone").getAsString().isEmpty())
			for (JsonElement e : own)
				list.add(e.getAsJsonObject());
		list.sort((x, y) -> Long.compare(y.get("timems").getAsLong(), x.get("timems").getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject p : list)
			out.add(p);
		return ws(obj("list", out.toString()));
	}

	private Object wsLog(Req r) {
		logs.add(r.field("log_raw"));
		return ws(obj("result", "ok"));
	}

	// ---- helpers
	/** The array reply: [{"retCode":int,"retVal":..}]. */
	private static JsonArray arrayReply(int code, Object val) {
		JsonObject o = new JsonObject();
		o.addProperty("retCode", code);
		if (val instanceof JsonElement)
			o.add("retVal", (JsonElement) val);
		else
			o.addProperty("retVal", (String) val);
		JsonArray arr = new JsonArray();
		arr.add(o);
		return arr;
	}

	/** The object reply: {"retCode":"1"|"0","retVal":..}. */
	private static JsonObject objectReply(boolean ok, Object val) {
		JsonObject o = obj("retCode", ok ? "1" : "0");
		if (val instanceof JsonElement)
			o.add("retVal", (JsonElement) val);
		else
			o.addProperty("retVal", (String) val);
		return o;
	}

	private static JsonObject ws(JsonObject msg) {
		JsonObject o = new JsonObject();
		o.add("respMsg", msg);
		return o;
	}

	private static JsonObject obj(String k, String v) {
		JsonObject o = new JsonObject();
		o.addProperty(k, v);
		return o;
	}

	private static JsonElement read(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(StubCrypto.DATA, name).toPath()), StandardCharsets.UTF_8));
	}

	private String random(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		return StubCrypto.hex(b);
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
