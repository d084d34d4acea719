// Part of the replacement for the Selberix shop server, which can't be had here (see ShopServer).
// This file: the in-memory state loaded from seed.json, request/reply helpers, and the
// computations several endpoints share (item cards, orders, income, money, posts).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

abstract class ShopState {
	static final long DAY = 86400000L, HOUR = 3600000L;
	static final List<String> STATES = Arrays.asList("tobe_pay", "tobe_ship", "shipped", "success", "closed");
	static final int[] STATE_CODES = {1, 3, 4, 6, 7};
	static final String[] STATE_DESC = {"待付款", "待发货", "已发货", "交易成功", "交易关闭"};
	static final List<Integer> REFUND_PENDING = Arrays.asList(31, 32, 35, 38);

	String base = "http://127.0.0.1:8080";
	String seedPath;
	JSONObject db;
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();      // phone -> last code sent
	final Map<String, String> captchas = new HashMap<>();      // ver_str -> code
	final Map<String, JSONObject> binds = new HashMap<>();     // bind_info -> third-party id waiting for a phone
	final Map<String, byte[]> files = new HashMap<>();         // uploaded files by path under /files/
	final Map<String, Set<String>> visitorKeys = new HashMap<>(); // "uid/date" -> visitors seen today
	final Map<String, Route> routes = new HashMap<>();
	final Random rnd = new Random();
	String lastCaptchaCode;

	interface Handler { JSONObject handle(Req r) throws Exception; }

	static final class Route {
		final boolean login; final Handler h;
		Route(boolean login, Handler h) { this.login = login; this.h = h; }
	}

	/** A refused request: becomes {"error":code,"msg":msg}. */
	static final class Refuse extends RuntimeException {
		final int code;
		Refuse(int code, String msg) { super(msg); this.code = code; }
	}

	/** One request: merged query and form parameters, uploaded parts, the session's user. */
	static final class Req {
		String method, path, session, remote;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		int uid; // 0 when not logged in

		boolean has(String k) { return p.containsKey(k); }
		String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		int i(String k, int def) { return toInt(s(k), def); }
		/** An integer, also from "1990.0"; def when not a number. */
		static int toInt(String v, int def) {
			try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) {
				try { return (int) Math.round(Double.parseDouble(v.trim())); } catch (NumberFormatException e2) { return def; }
			}
		}
		/** Values of key[0], key[1], ... in index order (the app's array parameters). */
		List<String> list(String key) {
			TreeMap<Integer, String> m = new TreeMap<>();
			for (Map.Entry<String, String> e : p.entrySet()) {
				String k = e.getKey();
				if (k.startsWith(key + "[") && k.endsWith("]") && k.indexOf('[', key.length() + 1) < 0) {
					try { m.put(Integer.parseInt(k.substring(key.length() + 1, k.length() - 1)), e.getValue().trim()); }
					catch (NumberFormatException ignored) { }
				}
			}
			return new ArrayList<>(m.values());
		}
	}

	// ------------------------------------------------------------------ loading

	synchronized void load() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8).replace("{base}", base);
		db = JSON.parseObject(text, Feature.OrderedField);
		sessions.clear(); smsCodes.clear(); captchas.clear(); binds.clear(); files.clear(); visitorKeys.clear();
		long now = now();
		for (String k : new ArrayList<>(db.keySet())) {
			if (db.get(k) instanceof JSONArray) for (Object o : db.getJSONArray(k)) if (o instanceof JSONObject) stamp((JSONObject) o, now);
		}
		for (String k : new String[]{"carts", "reports", "ledger", "withdrawals", "accounts", "store_items", "messages", "replies", "comments", "item_likes"}) arr(k);
		JSONArray tags = new JSONArray();
		for (Object n : arr("user_tags")) tags.add(n instanceof JSONObject ? n : o("id", tags.size() + 1, "tag_name", n));
		db.put("user_tags", tags);
		for (JSONObject u : all("users")) fillUser(u, now);
		for (JSONObject it : all("items")) {
			int id = it.getIntValue("id");
			if (!it.containsKey("pics")) it.put("pics", new JSONArray(Arrays.asList(img("item" + id + "_1.png"), img("item" + id + "_2.png"))));
			JSONArray f = it.getJSONArray("flash");
			if (f != null) { it.put("fs", now + f.getLongValue(0) * DAY); it.put("fe", now + f.getLongValue(1) * DAY); it.remove("flash"); }
		}
		for (JSONObject o : all("orders")) {
			long t = o.getLongValue("t");
			int state = STATES.indexOf(o.getString("state"));
			o.put("out_no", "SX" + new SimpleDateFormat("yyyyMMdd").format(new Date(t)) + o.get("id"));
			if (!o.containsKey("paid")) o.put("paid", state >= 1 && state <= 3);
			if (state == 3) o.put("ct", Math.min(t + 3 * DAY, now - HOUR));
			JSONArray ex = o.getJSONArray("express");
			if (ex != null) o.put("express", o("type", ex.get(0), "no", ex.get(1), "t", t + DAY));
			JSONArray addr = user(o.get("buyer")).getJSONArray("addr");
			o.put("addr", addr);
			for (Object lo : o.getJSONArray("lines")) {
				JSONObject l = (JSONObject) lo, it = item(l.get("item"));
				JSONObject e = entry(o.getIntValue("seller"), it.get("id"));
				if (!l.containsKey("price")) l.put("price", e != null ? e.getIntValue("price") : it.getIntValue("price"));
				JSONArray attr = attrRow(it, l.getIntValue("attr"));
				l.put("attr_value", attr == null ? "" : attr.getString(1));
				l.put("un_fee", isSelf(o) ? 0 : fee(it, l.getIntValue("price")) * l.getIntValue("num"));
				l.put("reward", isSelf(o) ? 0 : it.getIntValue("reward") * l.getIntValue("num"));
				JSONObject rf = l.getJSONObject("refund");
				if (rf != null) {
					JSONArray pics = new JSONArray(), h = new JSONArray();
					for (int i = 1; i <= rf.getIntValue("pics"); i++) pics.add(img("refund" + o.get("id") + "_" + i + ".png"));
					rf.put("pics", pics);
					if (!rf.containsKey("refund_fee")) rf.put("refund_fee", l.getIntValue("price") * l.getIntValue("num"));
					for (Object x : rf.getJSONArray("history")) { // [status, days ago(, return courier, number)]
						JSONArray a = (JSONArray) x;
						h.add(o("status", a.get(0), "t", now - a.getIntValue(1) * DAY - HOUR));
						if (a.size() > 2) rf.put("express", o("type", a.get(2), "no", a.get(3), "t", now - a.getIntValue(1) * DAY - HOUR));
					}
					rf.put("type", h.getJSONObject(0).get("status"));
					rf.put("t", h.getJSONObject(0).get("t"));
					rf.put("status", h.getJSONObject(h.size() - 1).get("status"));
					rf.put("history", h);
				}
			}
		}
		for (JSONObject l : all("ledger")) {
			JSONObject o = find("orders", l.get("order"));
			if (o != null) { l.put("money", income(o)); l.put("type_name", "订单收入"); l.put("action", 1); }
		}
		for (JSONObject w : all("withdrawals")) {
			if (!w.containsKey("no")) w.put("no", withdrawNo(w));
			arr("ledger").add(o("uid", w.get("uid"), "type_name", "提现", "money", w.get("money"), "action", 2, "withdraw", w.get("id"), "t", w.get("t")));
		}
		int n = 1;
		for (JSONObject l : sorted("ledger", x -> true, "t", true)) l.put("id", n++);
		n = 1;
		for (JSONObject m : all("messages")) { m.put("id", n++); if (!m.containsKey("action")) m.put("action", ""); }
	}

	/** Defaults for a user from the seed or a new registration; seeded visits [days ago, visitors, views, qr] become by date. */
	void fillUser(JSONObject u, long now) {
		JSONObject st = u.getJSONObject("store");
		if (st == null) u.put("store", st = o("name", u.getString("nickname") + "的小店", "open_self", 0));
		if (!u.containsKey("signature")) u.put("signature", "");
		for (String k : new String[]{"weixin", "desc", "qrcode"}) if (!st.containsKey(k)) st.put(k, "");
		if (!u.containsKey("third")) u.put("third", new JSONArray());
		if (!u.containsKey("avatar")) u.put("avatar", img("avatar" + u.get("id") + ".png"));
		if (!st.containsKey("logo")) st.put("logo", img("store" + u.get("id") + ".png"));
		if (!st.containsKey("bg")) st.put("bg", img("store_bg.png"));
		if (!st.containsKey("refund_addr")) st.put("refund_addr", o("contact_name", "", "contact_phone", "", "company_addr", ""));
		JSONObject visits = new JSONObject(true);
		if (u.getJSONArray("visits") != null) for (Object v : u.getJSONArray("visits")) {
			JSONArray a = (JSONArray) v;
			visits.put(day(now - a.getIntValue(0) * DAY), new JSONArray(Arrays.asList(a.get(1), a.get(2), a.get(3))));
		}
		u.put("visits", visits);
	}

	/** Seed times are "days before now"; they become absolute "t" (ms) at load. */
	static void stamp(JSONObject o, long now) {
		if (o.containsKey("days")) { o.put("t", now - o.getLongValue("days") * DAY - HOUR); o.remove("days"); }
	}

	// ------------------------------------------------------------------ generic helpers

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject reply(int error, String msg, Object data) { return o("error", error, "msg", msg, "data", data); }
	static JSONObject ok(Object data) { return reply(0, "成功", data); }
	static JSONObject ok(String msg, Object data) { return reply(0, msg, data); }
	static void need(boolean cond, String msg) { need(cond, -1, msg); }
	static void need(boolean cond, int code, String msg) { if (!cond) throw new Refuse(code, msg); }

	JSONArray arr(String name) {
		JSONArray a = db.getJSONArray(name);
		if (a == null) db.put(name, a = new JSONArray());
		return a;
	}

	@SuppressWarnings("unchecked")
	List<JSONObject> all(String name) { return (List<JSONObject>) (List<?>) arr(name); }

	List<JSONObject> filter(String name, Predicate<JSONObject> p) {
		return all(name).stream().filter(p).collect(Collectors.toList());
	}

	/** Filtered and sorted by a long field, newest (largest) first unless asc. */
	List<JSONObject> sorted(String name, Predicate<JSONObject> p, String field, boolean asc) {
		List<JSONObject> l = filter(name, p);
		l.sort(Comparator.comparingLong(x -> x.getLongValue(field)));
		if (!asc) Collections.reverse(l);
		return l;
	}

	JSONObject first(String name, Predicate<JSONObject> p) {
		for (JSONObject x : all(name)) if (p.test(x)) return x;
		return null;
	}

	/** Texts of refund statuses 31..38 (seed "refund_status"). */
	String refundDesc(int status) { return db.getJSONObject("refund_status").getString(String.valueOf(status)); }

	static boolean same(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

	JSONObject find(String name, Object id) { return id == null ? null : first(name, x -> same(x.get("id"), id)); }

	int nextId(String name) {
		int m = 0;
		for (JSONObject x : all(name)) m = Math.max(m, x.getIntValue("id"));
		return m + 1;
	}

	/** data{total, page, limit, list}: one page of the list, page from 1. */
	<T> JSONObject page(List<T> all, Req r, int defLimit, Function<T, Object> f) {
		int limit = Math.min(Math.max(r.i("limit", defLimit), 1), 200), page = Math.max(r.i("page", 1), 1);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(f.apply(all.get(i)));
		return o("total", all.size(), "page", page, "limit", limit, "list", list);
	}

	String token(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(Integer.toHexString(rnd.nextInt(16)));
		return b.toString();
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(rnd.nextInt(10));
		return b.toString();
	}

	static long now() { return System.currentTimeMillis(); }
	static String time(JSONObject x) { return fmt(x.getLongValue("t")); }
	static Object pic(JSONObject it) { return it.getJSONArray("pics").get(0); }
	static boolean isSelf(JSONObject o) { return o.getIntValue("self") == 1; }
	static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
	static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

	static long parseDay(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(s.length() > 10 ? s.substring(0, 10) : s).getTime();
		} catch (ParseException | RuntimeException e) { throw new Refuse(-1, "日期格式错误"); }
	}

	static String str(JSONObject o, String k) { return o.getString(k) == null ? "" : o.getString(k); }
	static String yuan(long fen) { return String.format("%d.%02d", fen / 100, Math.abs(fen % 100)); }
	String img(String name) { return base + "/img/" + name; }
	static boolean isPhone(String s) { return s.matches("1\\d{10}"); }

	static String urlDecode(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	// ------------------------------------------------------------------ users and stores

	JSONObject user(Object id) { return find("users", id); }
	JSONObject me(Req r) { return user(r.uid); }
	JSONObject userByPhone(String phone) { return first("users", u -> phone.equals(u.getString("phone"))); }
	JSONObject userByThird(String key) { return first("users", u -> u.getJSONArray("third").contains(key)); }

	JSONObject userJson(JSONObject u) {
		return o("uid", u.get("id"), "username", u.containsKey("username") ? u.get("username") : u.get("phone"),
				"nickname", u.get("nickname"), "avatar", u.get("avatar"), "signature", str(u, "signature"),
				"phone", u.get("phone"));
	}

	JSONObject configJson() {
		String w = base + "/wap/";
		return o("feedback_url", w + "feedback", "cart_url", w + "cart", "help_url", w + "about/help", "about_url", w + "about/index",
				"coupon_url", w + "coupon", "order_url", w + "order", "address_url", w + "address", "tel_400", db.getJSONObject("config").get("tel_400"),
				"haitao_id_url", w + "haitao_id", "open_self_url", w + "open_self");
	}

	/** Keys match the app's StoreInfo (name, descr, wechat, avatarUrl, backgroundUrl, qrCodeUrl, storeUrl, previewUrl, openSelf) by fastjson's snake_case matching. */
	JSONObject storeJson(JSONObject u) {
		JSONObject st = u.getJSONObject("store");
		String url = base + "/store/" + u.get("id");
		return o("store_id", u.get("id"), "uid", u.get("id"), "name", st.get("name"), "descr", st.get("desc"), "wechat", st.get("weixin"),
				"logo", st.get("logo"), "avatar_url", st.get("logo"), "background_url", st.get("bg"), "qr_code_url", st.get("qrcode"),
				"store_url", url, "url", url, "preview_url", url + "?preview=1", "open_self", st.getIntValue("open_self") == 1);
	}

	void logoutAll(int uid) { sessions.values().removeIf(v -> v == uid); }

	// ------------------------------------------------------------------ catalogue

	JSONObject item(Object id) { return find("items", id); }

	JSONObject mustItem(String id) {
		JSONObject it = item(id);
		need(it != null, "商品不存在");
		return it;
	}

	/** Public catalogue: supplier items (self-operated items belong to their stores only). */
	List<JSONObject> catalogue() { return filter("items", it -> it.getIntValue("owner") == 0); }

	JSONArray attrRow(JSONObject it, int attrId) {
		JSONArray a = it.getJSONArray("attrs");
		if (a != null) for (Object x : a) if (((JSONArray) x).getIntValue(0) == attrId) return (JSONArray) x;
		return null;
	}

	int stock(JSONObject it) {
		JSONArray a = it.getJSONArray("attrs");
		if (a == null || a.isEmpty()) return it.getIntValue("num");
		int n = 0;
		for (Object x : a) n += ((JSONArray) x).getIntValue(2);
		return n;
	}

	JSONArray attrsJson(JSONObject it) {
		JSONArray r = new JSONArray();
		JSONArray a = it.getJSONArray("attrs");
		if (a != null) for (Object x : a) { JSONArray t = (JSONArray) x; r.add(o("attr_id", t.get(0), "attr_value", t.get(1), "attr_num", t.get(2))); }
		return r;
	}

	/** Seller's profit on one piece at this price: the whole price for self items, else rule (basis points) of it. */
	static int fee(JSONObject it, int price) {
		return it.getIntValue("owner") != 0 ? price : (int) ((long) it.getIntValue("rule") * price / 10000);
	}

	/** Flash sale: 0 not started, 1 running, 2 finished, -1 none. */
	static int flash(JSONObject it) {
		if (!it.containsKey("fs")) return -1;
		long now = now();
		return now < it.getLongValue("fs") ? 0 : now < it.getLongValue("fe") ? 1 : 2;
	}

	JSONObject entry(int uid, Object itemId) {
		return first("store_items", e -> e.getIntValue("uid") == uid && same(e.get("item"), itemId));
	}

	String unUrl(JSONObject e) { return base + "/wap/item/" + e.get("id"); }

	JSONObject itemCard(JSONObject it, int uid) {
		int price = it.getIntValue("price"), place = it.getIntValue("place"), fl = flash(it);
		return o("id", it.get("id"), "item_id", it.get("id"), "item_name", it.get("name"), "item_sub_name", it.getString("sub"),
				"item_pic", pic(it), "item_price", price, "old_price", it.containsKey("old") ? it.getIntValue("old") : price,
				"include_num", Math.max(1, it.getIntValue("inc")), "item_num", stock(it), "sold_count", it.getIntValue("sold"),
				"item_place_id", place, "item_place_full_ico", place > 0 ? img("place" + place + ".png") : "",
				"is_join_active", fl == 0 || fl == 1 ? 1 : 0, "is_haitao", it.getIntValue("haitao"),
				"item_price_fee", fee(it, price), "item_price_reward", it.getIntValue("reward"), "item_return_bean", it.getIntValue("bean"),
				"is_uned", uid != 0 && entry(uid, it.get("id")) != null ? 1 : 0);
	}

	JSONObject itemDetail(JSONObject it, int uid) {
		JSONObject d = itemCard(it, uid);
		int id = it.getIntValue("id"), price = it.getIntValue("price"), fl = flash(it);
		long now = now();
		JSONObject sup = find("suppliers", it.get("sup"));
		JSONObject owner = user(it.get("owner"));
		JSONArray rec = new JSONArray();
		for (JSONObject x : catalogue()) {
			if (rec.size() < 4 && x.getIntValue("id") != id && same(x.get("cat"), it.get("cat"))) rec.add(o("id", x.get("id"), "item_name", x.get("name"),
					"item_price", x.get("price"), "old_price", x.containsKey("old") ? x.get("old") : x.get("price"), "item_pic", pic(x)));
		}
		long fs = it.getLongValue("fs"), fe = it.getLongValue("fe");
		d.putAll(o("item_pics", it.get("pics"), "item_desc", it.get("desc"), "item_detail", it.containsKey("detail") ? it.get("detail") : "<p>" + it.get("desc") + "</p>",
				"item_aftermarket_pic", img("aftermarket.png"), "item_keys", it.containsKey("keys") ? it.get("keys") : new JSONArray(),
				"is_favourable", fl >= 0 ? 1 : 0, "favourable_status", Math.max(fl, 0), "favourable_lasttimes", fl == 0 ? (fs - now) / 1000 : fl == 1 ? (fe - now) / 1000 : 0,
				"favourable_start2end", (fe - fs) / 1000, "favourable_start", fl >= 0 ? fmt(fs) : "", "favourable_end", fl >= 0 ? fmt(fe) : "",
				"like_count", filter("item_likes", l -> same(l.get("item"), id)).size(), "comment_count", filter("comments", c -> same(c.get("item"), id)).size(),
				"is_liked", uid != 0 && first("item_likes", l -> same(l.get("item"), id) && l.getIntValue("uid") == uid) != null ? 1 : 0,
				"recommend_item", o("list", rec), "buy_min", Math.max(1, it.getIntValue("buy_min")), "only_buy", 0,
				"have_attr", it.getJSONArray("attrs") != null && !it.getJSONArray("attrs").isEmpty() ? 1 : 0, "haitao_tariff", String.valueOf(it.getIntValue("tariff")),
				"haitao_bonded", str(it, "bonded"), "haitao_allowance", it.containsKey("allowance") ? it.get("allowance") : "0", "express_fee", it.getIntValue("express"),
				"un_count", filter("store_items", e -> same(e.get("item"), id)).size(), "item_price_min", price * 9 / 10, "item_price_max", price * 3 / 2,
				"item_price_mid", price, "proxy_rule", Math.max(1, it.getIntValue("proxy_rule")), "proxy_rule_value", it.getIntValue("rule"), "business_company", sup != null
						? o("company_name", sup.get("name"), "company_tel", sup.get("tel")) : o("company_name", owner.getJSONObject("store").get("name"), "company_tel", owner.get("phone"))));
		return d;
	}

	JSONObject selfJson(JSONObject it, int uid) {
		JSONObject e = entry(uid, it.get("id")), cat = find("categories", it.get("cat"));
		return o("id", it.get("id"), "item_id", it.get("id"), "type_id", it.get("cat"), "type_name", cat == null ? "" : cat.get("name"),
				"item_name", it.get("name"), "item_sub_name", str(it, "sub"), "item_no", str(it, "item_no"), "is_new", it.getIntValue("is_new"),
				"item_price", it.get("price"), "item_detail", it.containsKey("detail") ? it.get("detail") : it.getString("desc"),
				"item_pic", pic(it), "item_pics", it.get("pics"), "express_fee", it.getIntValue("express"), "item_num", stock(it),
				"un_item_id", e == null ? 0 : e.get("id"), "un_item_url", e == null ? "" : unUrl(e), "online", e == null ? 0 : e.get("online"));
	}

	JSONObject entryJson(JSONObject e) {
		JSONObject it = item(e.get("item"));
		int price = e.getIntValue("price");
		return o("un_item_id", e.get("id"), "item_id", it.get("id"), "item_name", it.get("name"), "item_pic", pic(it),
				"from_unioner", it.getIntValue("owner") != 0 ? 1 : 0, "item_price", price, "item_price_fee", fee(it, price), "item_num", stock(it),
				"un_item_url", unUrl(e), "item_price_reward", it.getIntValue("reward"), "item_return_bean", it.getIntValue("bean"),
				"online", e.getIntValue("online"), "is_top", e.getLongValue("top") > 0 ? 1 : 0);
	}

	// ------------------------------------------------------------------ orders and money

	static int st(JSONObject o) { return STATES.indexOf(o.getString("state")); }

	static List<JSONObject> lines(JSONObject o) {
		List<JSONObject> l = new ArrayList<>();
		for (Object x : o.getJSONArray("lines")) l.add((JSONObject) x);
		return l;
	}

	static int refundStatus(JSONObject line) {
		JSONObject rf = line.getJSONObject("refund");
		return rf == null ? 0 : rf.getIntValue("status");
	}

	static long itemFee(JSONObject o) { long n = 0; for (JSONObject l : lines(o)) n += (long) l.getIntValue("price") * l.getIntValue("num"); return n; }

	long tariff(JSONObject o) {
		long n = 0;
		for (JSONObject l : lines(o)) { JSONObject it = item(l.get("item")); if (it.getIntValue("haitao") == 1) n += (long) l.getIntValue("price") * l.getIntValue("num") * it.getIntValue("tariff") / 10000; }
		return n;
	}

	long total(JSONObject o) { return itemFee(o) + o.getIntValue("express_fee") + tariff(o); }

	/** What the seller earns: total (self) or profit (proxy), less finished refunds; 0 unless paid and not closed. */
	long income(JSONObject o) {
		if (!o.getBooleanValue("paid") || st(o) == 4) return 0;
		long n = isSelf(o) ? total(o) : 0;
		for (JSONObject l : lines(o)) {
			if (!isSelf(o)) n += l.getIntValue("un_fee");
			if (refundStatus(l) == 36) n -= isSelf(o) ? l.getJSONObject("refund").getIntValue("refund_fee") : l.getIntValue("un_fee");
		}
		return Math.max(n, 0);
	}

	boolean hasRefund(JSONObject o) { return lines(o).stream().anyMatch(l -> refundStatus(l) > 0); }
	boolean refunding(JSONObject o) { return lines(o).stream().anyMatch(l -> REFUND_PENDING.contains(refundStatus(l))); }

	Set<Object> settledOrders(int uid) {
		Set<Object> s = new HashSet<>();
		for (JSONObject l : all("ledger")) if (l.getIntValue("uid") == uid && l.get("order") != null) s.add(String.valueOf(l.get("order")));
		return s;
	}

	boolean matches(JSONObject o, String status) {
		switch (status) {
			case "": case "all": return true;
			case "refund_and_close": return st(o) == 4 || hasRefund(o);
			case "refunding": return refunding(o);
			default: return status.equals(o.getString("state"));
		}
	}

	List<JSONObject> sellerOrders(int uid, String type) {
		return sorted("orders", o -> "buyer".equals(type) ? o.getIntValue("buyer") == uid : o.getIntValue("seller") == uid
				&& ("self".equals(type) ? isSelf(o) : !"union".equals(type) || !isSelf(o)), "t", false);
	}

	JSONObject mustOrder(Req r) {
		JSONObject o = find("orders", r.s("order_id"));
		need(o != null && (o.getIntValue("seller") == r.uid || o.getIntValue("buyer") == r.uid), "订单不存在");
		return o;
	}

	JSONObject expressJson(JSONObject ex) {
		if (ex == null) return null;
		JSONArray c = courier(ex.getString("type"));
		return o("express_type", ex.get("type"), "express_name", c == null ? "" : c.get(1), "express_no", ex.get("no"),
				"express_ico", img("express_" + ex.get("type") + ".png"), "action_time", time(ex));
	}

	JSONArray courier(String type) {
		for (Object c : arr("couriers")) if (((JSONArray) c).getString(0).equals(type)) return (JSONArray) c;
		return null;
	}

	JSONObject orderJson(JSONObject o) {
		int s = st(o), self = o.getIntValue("self");
		JSONObject seller = user(o.get("seller")), store = seller.getJSONObject("store");
		JSONObject first = item(lines(o).get(0).get("item"));
		JSONObject sup = find("suppliers", first.get("sup"));
		JSONArray items = new JSONArray();
		int nums = 0, reward = 0, haitao = 0, unFee = 0;
		for (JSONObject l : lines(o)) {
			JSONObject it = item(l.get("item")), e = entry(o.getIntValue("seller"), it.get("id"));
			int rs = refundStatus(l);
			nums += l.getIntValue("num"); reward += l.getIntValue("reward"); unFee += l.getIntValue("un_fee"); haitao |= it.getIntValue("haitao");
			items.add(o("item_id", it.get("id"), "un_item_id", e == null ? 0 : e.get("id"), "item_name", it.get("name"), "item_pic", pic(it),
					"item_nums", l.get("num"), "item_price", l.get("price"), "attr_value", l.get("attr_value"), "is_haitao", it.getIntValue("haitao"),
					"refund_status", rs, "refund_status_desc", rs == 0 ? "" : refundDesc(rs), "item_price_reward", l.get("reward"),
					"un_item_url", e == null ? "" : unUrl(e)));
		}
		JSONArray a = o.getJSONArray("addr");
		String bname = self == 1 || sup == null ? store.getString("name") : sup.getString("name");
		return o("id", o.get("id"), "out_no", o.get("out_no"), "buid", o.get("buyer"), "order_status", STATE_CODES[s], "order_status_desc", STATE_DESC[s],
				"pay_status", o.getBooleanValue("paid") ? 11 : 10, "delivery_status", s == 2 ? 21 : s == 3 ? 22 : 20,
				"order_item_fee", itemFee(o), "order_express_fee", o.getIntValue("express_fee"), "order_total_fee", total(o),
				"order_un_fee", self == 1 ? income(o) : unFee, "order_price_reward", reward, "buy_nums", nums, "self_order", self,
				"has_haitao", haitao, "haitao_tariff_pay", tariff(o), "store_logo", store.get("logo"), "b_store_name", bname,
				"b_store_info", o("b_store_name", bname, "b_store_tel", self == 1 || sup == null ? seller.get("phone") : sup.get("tel")),
				"item_place_id", first.getIntValue("place"), "item_place_full_ico", first.getIntValue("place") > 0 ? img("place" + first.get("place") + ".png") : "",
				"addr_consignee", a.get(0), "addr_phone", a.get(1), "addr_prov", a.get(2), "addr_city", a.get(3), "addr_dist", a.get(4), "addr_addr", a.get(5),
				"order_remark", str(o, "remark"), "creat_time", time(o),
				"pay_type", o.getString("pay") == null ? "alipay" : o.get("pay"), "express", expressJson(o.getJSONObject("express")), "order_items", items);
	}

	JSONObject moneyInfo(int uid) {
		long all = 0, self = 0, un = 0, unconfirm = 0, uncheckin = 0, sale = 0, in = 0, out = 0, withdrawing = 0, withdrawn = 0;
		Set<Object> settled = settledOrders(uid);
		for (JSONObject o : sellerOrders(uid, "all")) {
			long inc = income(o);
			if (!o.getBooleanValue("paid") || st(o) == 4) continue;
			all += inc; sale += total(o);
			if (isSelf(o)) self += inc; else un += inc;
			if (st(o) == 1 || st(o) == 2) unconfirm += inc;
			if (st(o) == 3 && !settled.contains(String.valueOf(o.get("id")))) uncheckin += inc;
		}
		for (JSONObject l : filter("ledger", l -> l.getIntValue("uid") == uid)) { if (l.getIntValue("action") == 1) in += l.getLongValue("money"); else out += l.getLongValue("money"); }
		for (JSONObject w : filter("withdrawals", w -> w.getIntValue("uid") == uid)) { if (w.getIntValue("status") == 2) withdrawing += w.getLongValue("money"); if (w.getIntValue("status") == 1) withdrawn += w.getLongValue("money"); }
		return o("balance", in - out, "allmoney", all, "self_allmoney", self, "un_allmoney", un, "salemoney", sale, "unconfirm_money", unconfirm,
				"uncheckin_money", uncheckin, "settled_money", withdrawn, "withdrawing_money", withdrawing, "withdrawed_money", withdrawn + withdrawing);
	}

	static String withdrawNo(JSONObject w) { return "W" + new SimpleDateFormat("yyyyMMdd").format(new Date(w.getLongValue("t"))) + String.format("%04d", w.getIntValue("id")); }

	// ------------------------------------------------------------------ community

	boolean follows(int a, Object b) {
		for (Object f : arr("follows")) if (((JSONArray) f).getIntValue(0) == a && same(((JSONArray) f).get(1), b)) return true;
		return false;
	}

	int countFollows(Object uid, int side) {
		int n = 0;
		for (Object f : arr("follows")) if (same(((JSONArray) f).get(side), uid)) n++;
		return n;
	}

	String firstText(JSONObject p) {
		for (Object c : p.getJSONArray("content")) if ("text".equals(((JSONArray) c).getString(0))) return ((JSONArray) c).getString(1);
		return "";
	}

	JSONObject postCard(JSONObject p, int uid) {
		JSONObject a = user(p.get("uid"));
		List<JSONObject> rs = sorted("replies", x -> same(x.get("post"), p.get("id")), "t", true);
		JSONArray cl = new JSONArray();
		for (JSONObject x : rs.subList(Math.max(0, rs.size() - 3), rs.size())) cl.add(o("nickname", user(x.get("uid")).get("nickname"), "comment", x.get("text")));
		JSONArray likes = p.getJSONArray("likes"), favs = p.getJSONArray("favs");
		return o("id", p.get("id"), "uid", p.get("uid"), "avatar", a.get("avatar"), "nickname", a.get("nickname"), "is_flow", follows(uid, p.get("uid")) ? 1 : 0,
				"item_img", p.containsKey("img") ? p.get("img") : img("post" + p.get("id") + ".png"), "title", p.get("title"), "content", firstText(p),
				"first_content", firstText(p), "likes", likes.size(), "is_like", likes.contains(uid) ? 1 : 0, "fav", favs.size(), "is_fav", favs.contains(uid) ? 1 : 0,
				"shares", p.getIntValue("shares"), "comments", rs.size(), "comments_list", cl, "tags", p.get("tags"), "address", str(p, "addr"),
				"show_url", base + "/sns/post/" + p.get("id"), "add_time", time(p));
	}

	JSONObject snsUser(JSONObject u, int viewer) {
		Object id = u.get("id");
		return o("uid", id, "nickname", u.get("nickname"), "avatar", u.get("avatar"), "signature", str(u, "signature"),
				"bbs", filter("posts", p -> same(p.get("uid"), id)).size(), "flow", countFollows(id, 0), "fans", countFollows(id, 1),
				"fav", filter("posts", p -> p.getJSONArray("favs").contains(u.getIntValue("id"))).size(), "is_flow", follows(viewer, id) ? 1 : 0);
	}
}
