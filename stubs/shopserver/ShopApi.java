// Part of the replacement for the Selberix shop server, which can't be had here (see ShopServer).
// This file: one handler per ApiEndpoint entry, registered by its path under /api.
// on(path, true, ...) needs a logged-in user (cookie usersession), else error -40001 "请先登录".
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;

/**
 * Serves the shop app's JSON API from in-memory data kept in the inherited state: the constructor
 * registers one lambda per path through on(), grouped into common, user, item, discover, order,
 * money, statistics and community handlers, and each handler reads request fields from Req, checks
 * its rules with need() and builds its reply with ok(). Logging in stores a random token mapped to
 * the user id in sessions, and handlers registered with true serve only requests whose user id is
 * set. SMS and captcha codes are only kept in maps and printed to standard output, never
 * delivered, and a successful check removes them. Payment parameters are assembled locally with a
 * signature made from String.hashCode, and no payment service is contacted.
 */
class ShopApi extends ShopState {

	ShopApi() { comm(); user(); commodity(); discover(); orders(); money(); statistics(); sns(); }

	void on(String path, boolean login, Handler h) { routes.put(path, new Route(login, h)); }

	JSONObject cfg() { return db.getJSONObject("config"); }

	JSONObject login(JSONObject u) {
		String t = token(32);
		sessions.put(t, u.getIntValue("id"));
		JSONObject d = userJson(u);
		d.putAll(o("usersession", t, "result", "login_success", "store", storeJson(u), "config", configJson()));
		return d;
	}

	void checkCode(String phone, String code) {
		need(!code.isEmpty(), "请输入验证码");
		need(code.equals(smsCodes.get(phone)), "验证码错误");
	}

	JSONObject newUser(String phone, String password, String regFrom) {
		int id = Math.max(nextId("users"), 1001);
		JSONObject u = o("id", id, "phone", phone, "password", password, "nickname", "用户" + phone.substring(7), "reg_from", regFrom, "avatar", img("avatar.png"));
		fillUser(u, now());
		arr("users").add(u);
		return u;
	}

	JSONObject bindInfo(Req r, boolean optional) {
		String key = r.s("bind_info");
		if (key.isEmpty()) { need(optional, "参数错误"); return null; }
		JSONObject b = binds.get(key);
		need(b != null, "绑定信息已失效，请重新授权");
		return b;
	}

	void bindThird(JSONObject u, JSONObject b) {
		if (b == null) return;
		JSONObject other = userByThird(b.getString("key"));
		need(other == null || other == u, "该第三方账号已绑定其他手机号");
		if (other == null) u.getJSONArray("third").add(b.getString("key"));
		binds.values().remove(b);
	}

	String storeFile(Req r, String dir) {
		byte[] b = r.files.get("file");
		need(b != null && b.length > 0, "请选择要上传的文件");
		String d = dir.replaceAll("[^A-Za-z0-9_-]", "");
		String name = (d.isEmpty() ? "misc" : d) + "/" + token(12) + ".jpg";
		files.put(name, b);
		return base + "/files/" + name;
	}

	JSONObject myEntry(Req r, String id) {
		JSONObject e = find("store_items", id);
		need(e != null && e.getIntValue("uid") == r.uid, "商品不存在");
		return e;
	}

	List<String> ids(Req r, String key) {
		List<String> l = r.list(key);
		if (l.isEmpty() && !r.s(key.replaceAll("s$", "")).isEmpty()) l.add(r.s(key.replaceAll("s$", "")));
		return l;
	}

	// ================================================================== 公共
	void comm() {
		on("/comm/ad", false, r -> ok(cfg().getJSONObject("ad")));
		on("/comm/version_check", false, r -> ok(cfg().getJSONObject("version")));
		on("/comm/captcha", false, r -> {
			String ver = token(16), code = digits(4);
			captchas.put(ver, code);
			lastCaptchaCode = code;
			System.out.println("[shopserver] captcha " + ver + " -> code " + code);
			return ok(o("img_url", base + "/captcha/" + ver + ".png", "ver_str", ver));
		});
		/* Comm_SMSCode_Request: phone, action (quick_login | update_pass | withdraw_account_add | register | reset_pass),
		   captcha_ver_str + captcha_code (checked for quick_login, or whenever sent). The code is printed, not sent. */
		on("/comm/sms_code", false, r -> {
			String phone = r.s("phone"), action = r.s("action");
			need(isPhone(phone), "手机号码格式错误");
			if ("quick_login".equals(action) || !r.s("captcha_ver_str").isEmpty()) {
				String c = captchas.get(r.s("captcha_ver_str"));
				need(c != null && c.equalsIgnoreCase(r.s("captcha_code")), "图片验证码错误");
				captchas.remove(r.s("captcha_ver_str"));
			}
			JSONObject u = userByPhone(phone);
			if ("register".equals(action)) need(u == null, -8, "该手机号已注册");
			else if (!"quick_login".equals(action)) need(u != null, "该手机号未注册");
			String code = digits(6);
			smsCodes.put(phone, code);
			System.out.println("[shopserver] SMS to " + phone + " (" + action + ") -> code " + code);
			return ok("验证码已发送", o("phone", phone, "action", action));
		});
		/* Comm_FileUpload (multipart): path (store | sns | ...), crop, tag, part "file". No session needed. */
		on("/comm/upload", false, r -> {
			String fp = storeFile(r, r.s("path"));
			JSONObject rep = ok("上传成功", o("file_path", fp, "tag", r.s("tag")));
			rep.put("file_path", fp); // the app reads file_path at the top level
			return rep;
		});
	}

	// ================================================================== 用户
	void user() {
		on("/user/login", false, r -> {
			String phone = r.s("phone"), pwd = r.p.getOrDefault("password", "");
			need(!phone.isEmpty() && !pwd.isEmpty(), "参数错误");
			JSONObject u = userByPhone(phone);
			need(u != null, -2, "该手机号未注册");
			need(pwd.equals(u.getString("password")), -3, "密码错误");
			return ok("登录成功", login(u));
		});
		on("/user/login_quick", false, r -> {
			String phone = r.s("phone");
			need(isPhone(phone), "手机号码格式错误");
			checkCode(phone, r.s("code"));
			JSONObject b = bindInfo(r, true), u = userByPhone(phone);
			if (b != null) { JSONObject other = userByThird(b.getString("key")); need(other == null || other == u, "该第三方账号已绑定其他手机号"); }
			if (u == null) u = newUser(phone, "", r.s("reg_from"));
			bindThird(u, b);
			smsCodes.remove(phone);
			return ok("登录成功", login(u));
		});
		/* User_Third_Auth: auth_type (weixin | weibo | qq), openid, access_token.
		   Bound id -> data.result "login_success" + session; else data.result "need_bind" + data.bind_info. */
		on("/user/third_auth", false, r -> {
			String type = r.s("auth_type"), openid = r.s("openid");
			need(Arrays.asList("weixin", "weibo", "qq").contains(type), "不支持的登录方式");
			need(!openid.isEmpty() && !r.s("access_token").isEmpty(), "参数错误");
			JSONObject u = userByThird(type + ":" + openid);
			if (u != null) return ok("登录成功", login(u));
			String bi = token(24);
			binds.put(bi, o("key", type + ":" + openid, "auth_type", type, "openid", openid));
			return ok("请绑定手机号", o("result", "need_bind", "bind_info", bi, "auth_type", type));
		});
		on("/user/check_phone", false, r -> {
			String phone = r.s("phone");
			need(isPhone(phone), "手机号码格式错误");
			need(userByPhone(phone) == null, -8, "该手机号已注册，请直接登录");
			return ok("该手机号可以注册", o("phone", phone));
		});
		/* User_Register: phone, code (SMS, action "register"), password (>= 6), nickname (optional), reg_from, bind_info (optional).
		   Reply as User_Login. */
		on("/user/register", false, r -> {
			String phone = r.s("phone"), pwd = r.p.getOrDefault("password", "");
			need(isPhone(phone), "手机号码格式错误");
			need(userByPhone(phone) == null, -8, "该手机号已注册");
			need(pwd.length() >= 6, "密码至少6位");
			checkCode(phone, r.s("code"));
			JSONObject b = bindInfo(r, true);
			if (b != null) need(userByThird(b.getString("key")) == null, "该第三方账号已绑定其他手机号");
			JSONObject u = newUser(phone, pwd, r.s("reg_from"));
			if (!r.s("nickname").isEmpty()) u.put("nickname", r.s("nickname"));
			bindThird(u, b);
			smsCodes.remove(phone);
			return ok("注册成功", login(u));
		});
		/* User_Reset_Pwd: phone, code (SMS, action "reset_pass"), password (>= 6). Ends the user's sessions; data{phone}. */
		on("/user/reset_pwd", false, r -> {
			String phone = r.s("phone"), pwd = r.p.getOrDefault("password", "");
			JSONObject u = userByPhone(phone);
			need(u != null, "该手机号未注册");
			need(pwd.length() >= 6, "密码至少6位");
			checkCode(phone, r.s("code"));
			u.put("password", pwd);
			logoutAll(u.getIntValue("id"));
			smsCodes.remove(phone);
			return ok("密码已重置，请重新登录", o("phone", phone));
		});
		/* User_Bind_Account: phone, password, bind_info (from User_Third_Auth). Binds the third-party id; reply as User_Login. */
		on("/user/bind_account", false, r -> {
			JSONObject b = bindInfo(r, false), u = userByPhone(r.s("phone"));
			need(u != null, -2, "该手机号未注册");
			need(r.p.getOrDefault("password", "").equals(u.getString("password")) && !u.getString("password").isEmpty(), -3, "密码错误");
			bindThird(u, b);
			return ok("绑定成功", login(u));
		});
		on("/user/edit_nickname", true, r -> {
			String n = r.s("nickname");
			need(!n.isEmpty(), "请输入昵称");
			need(n.length() <= 20, "昵称最多20字");
			me(r).put("nickname", n);
			return ok("修改成功", userJson(me(r)));
		});
		on("/user/edit_description", true, r -> {
			String n = r.s("signature");
			need(!n.isEmpty(), "请输入签名");
			need(n.length() <= 20, "签名最多20字, 请重新输入");
			me(r).put("signature", n);
			return ok("修改成功", userJson(me(r)));
		});
		on("/user/edit_pwd", true, r -> {
			JSONObject u = me(r);
			String oldP = r.p.getOrDefault("old_pass", ""), newP = r.p.getOrDefault("new_pass", "");
			need(!oldP.isEmpty() && !newP.isEmpty(), "参数错误");
			need(oldP.equals(u.getString("password")), "原密码错误");
			need(newP.length() >= 6, "密码至少6位");
			checkCode(u.getString("phone"), r.s("code"));
			u.put("password", newP);
			smsCodes.remove(u.getString("phone"));
			logoutAll(r.uid);
			return ok("修改成功, 请重新登录.", null);
		});
		on("/user/set_avatar", true, r -> {
			String fp = storeFile(r, "avatar");
			me(r).put("avatar", fp);
			return ok("头像已更新", o("avatar", fp));
		});
		on("/user/message/unread_count", true, r -> {
			int type = r.i("type", 0);
			return ok(o("type", type, "num", messages(r.uid, type).stream().filter(m -> m.getIntValue("status") == 2).count()));
		});
		on("/user/message/type_list", true, r -> {
			JSONArray a = new JSONArray();
			for (JSONObject mt : all("message_types")) {
				int t = mt.getIntValue("id");
				List<JSONObject> l = messages(r.uid, t);
				a.add(o("type_id", t, "type_name", mt.get("name"), "have_last", l.isEmpty() ? 0 : 1, "last", l.isEmpty() ? null : msgJson(l.get(0))));
			}
			return ok(a);
		});
		/* status 0 = all (1 read, 2 unread). The returned messages become read. */
		on("/user/message/list", true, r -> {
			int status = r.i("status", 0);
			List<JSONObject> l = messages(r.uid, r.i("type", 0));
			l.removeIf(m -> status != 0 && m.getIntValue("status") != status);
			JSONObject pg = page(l, r, 10, this::msgJson);
			int from = (Math.max(r.i("page", 1), 1) - 1) * pg.getIntValue("limit");
			for (int i = from; i < Math.min(l.size(), from + pg.getIntValue("limit")); i++) l.get(i).put("status", 1);
			return ok(pg);
		});
		on("/user/money_info", true, r -> ok(moneyInfo(r.uid)));
		/* any of store_name (2-10), store_weixin, store_desc, store_logo, store_bg, store_qrcode */
		on("/user/store/edit", true, r -> {
			JSONObject st = me(r).getJSONObject("store");
			int n = 0;
			if (r.has("store_name")) {
				String v = r.s("store_name");
				need(v.length() >= 2 && v.length() <= 10, "店铺名称长度为2-10个字");
				st.put("name", v); n++;
			}
			for (String f : new String[]{"weixin", "desc", "logo", "bg", "qrcode"}) {
				if (!r.has("store_" + f)) continue;
				need(!r.s("store_" + f).isEmpty() && r.s("store_" + f).length() <= 200, "参数错误");
				st.put(f, r.s("store_" + f)); n++;
			}
			need(n > 0, "参数错误");
			return ok("修改成功", storeJson(me(r)));
		});
		/* store fields + visit/order totals + the app's URL config */
		on("/user/store/info", true, r -> {
			JSONObject d = storeJson(me(r));
			long[] v = visits(me(r), null);
			List<JSONObject> os = sellerOrders(r.uid, "all");
			d.putAll(o("visitor_count", v[0], "view_count", v[1], "qrcode_count", v[2], "order_count", os.stream().filter(o -> o.getBooleanValue("paid")).count(),
					"confirm_order_count", os.stream().filter(o -> st(o) == 3).count(), "config", configJson()));
			return ok(d);
		});
		on("/user/tag", false, r -> ok(page(all("user_tags"), r, 200, t -> o("id", t.get("id"), "tag_name", t.get("tag_name"),
				"is_checked", r.uid != 0 && me(r).getJSONArray("tags") != null && me(r).getJSONArray("tags").contains(t.getIntValue("id")) ? 1 : 0))));
		on("/user/tag/post", true, r -> {
			JSONArray tags = new JSONArray();
			for (String id : r.list("tag_ids")) { need(find("user_tags", id) != null, "标签不存在"); tags.add(Integer.valueOf(id)); }
			me(r).put("tags", tags);
			return ok("保存成功", o("tag_ids", tags));
		});
	}

	List<JSONObject> messages(int uid, int type) {
		return sorted("messages", m -> m.getIntValue("uid") == uid && (type == 0 || m.getIntValue("type") == type), "t", false);
	}

	JSONObject msgJson(JSONObject m) {
		return o("id", m.get("id"), "tuid", m.get("uid"), "type", m.get("type"), "status", m.get("status"), "msg", m.get("msg"),
				"send_time", time(m), "deleted", 0, "action", m.get("action"));
	}

	// ================================================================== 商品
	void commodity() {
		on("/item/detail_unproxy", false, r -> ok(itemDetail(mustItem(r.s("item_id")), r.uid)));
		on("/item/detail_proxy", true, r -> {
			JSONObject e = myEntry(r, r.s("un_item_id")), it = item(e.get("item")), d = itemDetail(it, r.uid);
			d.putAll(o("un_item_id", e.get("id"), "un_price", e.get("price"), "un_fee", fee(it, e.getIntValue("price")), "un_item_url", unUrl(e),
					"online", e.get("online"), "item_attr", attrsJson(it)));
			return ok(d);
		});
		on("/item/detail_self", true, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			need(it.getIntValue("owner") == r.uid, "商品不存在");
			return ok(selfJson(it, r.uid));
		});
		on("/item/attr", false, r -> ok(attrsJson(mustItem(r.s("item_id")))));
		on("/item/like", true, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			JSONObject l = first("item_likes", x -> same(x.get("item"), it.get("id")) && x.getIntValue("uid") == r.uid);
			if (l != null) arr("item_likes").remove(l);
			else arr("item_likes").add(o("item", it.get("id"), "uid", r.uid, "t", now()));
			int n = filter("item_likes", x -> same(x.get("item"), it.get("id"))).size();
			return ok(l != null ? "已取消喜欢" : "已喜欢", o("result", l != null ? 0 : 1, "like_count", n));
		});
		on("/item/liked_list", false, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			return ok(page(sorted("item_likes", x -> same(x.get("item"), it.get("id")), "t", false), r, 20, l -> {
				JSONObject u = user(l.get("uid"));
				return o("uid", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "action_time", time(l));
			}));
		});
		on("/item/comment_list", false, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			return ok(page(sorted("comments", c -> same(c.get("item"), it.get("id")), "t", false), r, 10, c -> {
				JSONObject u = user(c.get("uid"));
				JSONArray pics = new JSONArray();
				for (int i = 1; i <= c.getIntValue("pics"); i++) pics.add(img("comment" + c.get("id") + "_" + i + ".png"));
				return o("id", c.get("id"), "uid", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "pub_time", time(c),
						"content", c.get("text"), "likes", c.getJSONArray("likes").size(), "is_liked", c.getJSONArray("likes").contains(r.uid) ? 1 : 0, "pics", pics);
			}));
		});
		on("/item/comment_like", true, r -> {
			JSONObject c = find("comments", r.s("comment_id"));
			need(c != null, "评论不存在");
			JSONArray likes = c.getJSONArray("likes");
			boolean had = likes.remove(Integer.valueOf(r.uid));
			if (!had) likes.add(r.uid);
			return ok(had ? "已取消点赞" : "点赞成功", o("result", had ? 0 : 1, "likes", likes.size()));
		});
		/* item_id, from_topic_id; optional price (fen), or attr_id[i] + attr_price[i]; each within item_price_min..max.
		   The store entry's price is price, or the lowest attr_price. */
		on("/item/post_proxy", true, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			need(it.getIntValue("owner") == 0, "自营商品不能代理");
			List<String> ap = r.list("attr_price");
			boolean priced = r.has("price") || !ap.isEmpty();
			int p0 = it.getIntValue("price"), price = r.i("price", p0);
			for (int i = 0; i < ap.size(); i++) {
				int v = Req.toInt(ap.get(i), -1);
				need(v >= p0 * 9 / 10 && v <= p0 * 3 / 2, "价格超出建议范围");
				price = i == 0 ? v : Math.min(price, v);
			}
			need(price >= p0 * 9 / 10 && price <= p0 * 3 / 2, "价格超出建议范围");
			JSONObject e = entry(r.uid, it.get("id"));
			if (e == null) {
				e = o("id", nextId("store_items"), "uid", r.uid, "item", it.get("id"), "price", price, "online", 1, "top", 0,
						"t", now(), "topic", r.i("from_topic_id", 0));
				arr("store_items").add(e);
			} else {
				e.put("online", 1);
				if (priced) e.put("price", price);
			}
			return ok("上架成功", o("un_item_id", e.get("id"), "item_id", it.get("id"), "un_price", e.get("price"), "un_item_url", unUrl(e)));
		});
		on("/item/post_proxy_by_tag", true, r -> {
			JSONArray added = new JSONArray();
			for (String id : r.list("tag_ids")) {
				JSONObject tag = find("item_tags", id);
				need(tag != null, "标签不存在");
				for (Object iid : tag.getJSONArray("items")) {
					JSONObject it = item(iid);
					if (it == null || it.getIntValue("owner") != 0 || entry(r.uid, iid) != null) continue;
					JSONObject e = o("id", nextId("store_items"), "uid", r.uid, "item", iid, "price", it.get("price"), "online", 1, "top", 0, "t", now());
					arr("store_items").add(e);
					added.add(e.get("id"));
				}
			}
			return ok("已为您上架" + added.size() + "件商品", o("count", added.size(), "un_item_ids", added));
		});
		on("/item/tag", false, r -> ok(page(all("item_tags"), r, 200, t -> o("id", t.get("id"), "tag_name", t.get("name"),
				"tag_ico", img("tag" + t.get("id") + ".png"), "item_count", t.getJSONArray("items").size()))));
		on("/item/cart_add", true, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			int num = r.i("buy_num", 1), attr = r.i("attr_id", 0), min = Math.max(1, it.getIntValue("buy_min")), fl = flash(it);
			need(fl != 2, "活动已结束");
			need(fl != 0, "活动尚未开始");
			need(num >= min, "最少购买" + min + "件");
			int avail = stock(it);
			if (it.getJSONArray("attrs") != null && !it.getJSONArray("attrs").isEmpty()) {
				need(attr != 0, "请选择规格");
				JSONArray a = attrRow(it, attr);
				need(a != null, "规格不存在");
				avail = a.getIntValue(2);
			}
			boolean now = "1".equals(r.s("is_buy_now"));
			JSONObject line = now ? null : first("carts", c -> c.getIntValue("uid") == r.uid && same(c.get("item"), it.get("id"))
					&& c.getIntValue("attr") == attr && c.getIntValue("buy_now") == 0);
			need(num + (line == null ? 0 : line.getIntValue("num")) <= avail, "库存不足");
			if (line == null) {
				line = o("id", nextId("carts"), "uid", r.uid, "item", it.get("id"), "attr", attr, "num", 0, "buy_now", now ? 1 : 0,
						"from", r.s("from"), "t", now());
				arr("carts").add(line);
			}
			line.put("num", line.getIntValue("num") + num);
			return ok(now ? "请确认订单信息" : "已加入购物车", o("cart_id", line.get("id"), "count", cartCount(r.uid)));
		});
		on("/item/cart_count", true, r -> ok(o("count", cartCount(r.uid))));
		on("/item/list_manage", true, r -> {
			int online = r.i("online", 1);
			List<JSONObject> l = filter("store_items", e -> e.getIntValue("uid") == r.uid && e.getIntValue("online") == online);
			l.sort((a, b) -> a.getLongValue("top") != b.getLongValue("top") ? Long.compare(b.getLongValue("top"), a.getLongValue("top"))
					: Long.compare(b.getLongValue("t"), a.getLongValue("t")));
			return ok(page(l, r, 10, this::entryJson));
		});
		on("/item/top", true, r -> {
			JSONObject e = myEntry(r, r.s("un_item_id"));
			need(e.getIntValue("online") == 1, "只能置顶在售商品");
			e.put("top", now());
			return ok("置顶成功", entryJson(e));
		});
		on("/item/sold_out", true, r -> batch(r, e -> e.put("online", 0), "下架成功"));
		on("/item/on_sale", true, r -> batch(r, e -> e.put("online", 1), "上架成功"));
		on("/item/del", true, r -> batch(r, e -> arr("store_items").remove(e), "删除成功"));
		/* Commodity_Search: keyword, category_id (optional), page, limit (10). data{total, page, limit, list[] like Discover_COMMODITY_RECOMMEND} */
		on("/item/search", false, r -> {
			String kw = r.s("keyword").toLowerCase();
			need(!kw.isEmpty(), "请输入搜索关键词");
			List<JSONObject> l = catalogue();
			l.removeIf(it -> !(it.getString("name") + " " + it.getString("sub") + " " + it.get("keys")).toLowerCase().contains(kw)
					|| !r.s("category_id").isEmpty() && !same(it.get("cat"), r.s("category_id")));
			return ok(page(l, r, 10, it -> itemCard(it, r.uid)));
		});
		/* Commodity_Category: no parameters. data{list[]{id, name, pic, item_count}} */
		on("/item/category", false, r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : all("categories")) a.add(o("id", c.get("id"), "name", c.get("name"), "pic", img("category" + c.get("id") + ".png"),
					"item_count", catalogue().stream().filter(it -> same(it.get("cat"), c.get("id"))).count()));
			return ok(o("list", a));
		});
		/* Commodity_Category_List: category_id (or id), page, limit (10). data{id, title, total, page, limit, list[] item cards} */
		on("/item/category_list", false, r -> {
			String id = r.s("category_id").isEmpty() ? r.s("id") : r.s("category_id");
			JSONObject c = find("categories", id);
			need(c != null, "分类不存在");
			List<JSONObject> l = catalogue();
			l.removeIf(it -> !same(it.get("cat"), id));
			JSONObject pg = page(l, r, 10, it -> itemCard(it, r.uid));
			pg.putAll(o("id", c.get("id"), "title", c.get("name")));
			return ok(pg);
		});
		/* Commodity_Add_Self (needs an open self-operated store): type_id (category id, optional), item_name, item_sub_name, item_no,
		   is_new (0/1), item_price (fen), express_fee (fen), item_num, item_detail, item_pic or item_pics[i] (file_path URLs).
		   data{item_id, un_item_id, un_item_url}; the item goes on sale in the seller's store. */
		on("/item/add_self", true, r -> {
			need(me(r).getJSONObject("store").getIntValue("open_self") == 1, "请先开通自营");
			JSONObject it = o("id", nextId("items"), "owner", r.uid, "sold", 0, "t", now());
			applySelf(it, r, true);
			arr("items").add(it);
			JSONObject e = o("id", nextId("store_items"), "uid", r.uid, "item", it.get("id"), "price", it.get("price"), "online", 1, "top", 0, "t", now());
			arr("store_items").add(e);
			return ok("发布成功", o("item_id", it.get("id"), "un_item_id", e.get("id"), "un_item_url", unUrl(e)));
		});
		/* Commodity_Edit_Self: item_id + any field of Commodity_Add_Self. data = Commodity_Detail_Self */
		on("/item/edit_self", true, r -> {
			JSONObject it = mustItem(r.s("item_id"));
			need(it.getIntValue("owner") == r.uid, "商品不存在");
			applySelf(it, r, false);
			JSONObject e = entry(r.uid, it.get("id"));
			if (e != null) e.put("price", it.get("price"));
			return ok("保存成功", selfJson(it, r.uid));
		});
	}

	interface EntryOp { void apply(JSONObject e); }

	JSONObject batch(Req r, EntryOp op, String msg) {
		List<String> l = ids(r, "un_item_ids");
		need(!l.isEmpty(), "请选择商品");
		List<JSONObject> es = new ArrayList<>();
		for (String id : l) es.add(myEntry(r, id));
		for (JSONObject e : es) op.apply(e);
		return ok(msg, o("count", es.size(), "un_item_ids", l));
	}

	long cartCount(int uid) {
		return filter("carts", c -> c.getIntValue("uid") == uid && c.getIntValue("buy_now") == 0).stream().mapToLong(c -> c.getIntValue("num")).sum();
	}

	void applySelf(JSONObject it, Req r, boolean create) {
		if (create || r.has("item_name")) { need(!r.s("item_name").isEmpty() && r.s("item_name").length() <= 60, "请输入商品名称"); it.put("name", r.s("item_name")); }
		if (create || r.has("item_price")) { int p = r.i("item_price", -1); need(p > 0, "请输入正确的价格"); it.put("price", p); it.put("old", p); }
		if (create || r.has("item_num")) { int n = r.i("item_num", -1); need(n >= 0, "请输入正确的库存"); it.put("num", n); }
		if (r.has("type_id")) { need(find("categories", r.s("type_id")) != null, "请选择商品分类"); it.put("cat", r.i("type_id", 0)); }
		List<String> pics = r.list("item_pics");
		if (pics.isEmpty() && !r.s("item_pic").isEmpty()) pics.add(r.s("item_pic"));
		need(!create || !pics.isEmpty(), "请上传商品图片");
		if (!pics.isEmpty()) it.put("pics", new JSONArray(new ArrayList<Object>(pics)));
		if (r.has("express_fee")) { need(r.i("express_fee", -1) >= 0, "请输入正确的运费"); it.put("express", r.i("express_fee", 0)); }
		if (r.has("is_new")) it.put("is_new", r.i("is_new", 1));
		for (String[] f : new String[][]{{"item_no", "item_no"}, {"item_detail", "detail"}, {"item_sub_name", "sub"}}) if (r.has(f[0])) it.put(f[1], r.s(f[0]));
		if (!it.containsKey("desc")) it.put("desc", it.getString("name"));
	}

	// ================================================================== 发现
	void discover() {
		on("/discover/banner", false, r -> {
			JSONArray topics = new JSONArray(), ads = new JSONArray(), together = new JSONArray();
			for (JSONObject t : all("topics")) topics.add(o("title", t.get("title"), "pic", img("topic" + t.get("id") + ".png"), "to_type", "topic", "to_value", String.valueOf(t.get("id"))));
			int n = 0;
			for (JSONObject b : all("ad_blocks")) {
				JSONArray items = new JSONArray();
				for (Object id : b.getJSONArray("items")) {
					JSONObject it = item(id);
					items.add(o("id", it.get("id"), "item_name", it.get("name"), "item_price", it.get("price"), "old_price", it.get("old"), "item_pic", pic(it)));
				}
				ads.add(o("title", b.get("title"), "pic", img("block" + (++n) + ".png"), "to_type", b.get("to_type"), "to_value", b.get("to_value"),
						"have_items", items.isEmpty() ? 0 : 1, "items", items));
			}
			JSONObject tg = db.getJSONObject("together");
			for (Object x : tg.getJSONArray("items")) {
				JSONArray p = (JSONArray) x;
				JSONObject it = item(p.get(0));
				together.add(o("item_id", it.get("id"), "item_name", it.get("name"), "item_price", p.get(1), "old_price", it.get("price"),
						"item_pic", pic(it), "url", tg.getString("url") + "?item_id=" + it.get("id")));
			}
			return ok(o("1", arr("banners"), "2", ads, "4", topics, "together", o("total", together.size(), "url", tg.get("url"), "list", together)));
		});
		on("/discover/search_hint", false, r -> {
			JSONObject best = catalogue().stream().max(Comparator.comparingInt(it -> it.getIntValue("sold"))).orElse(null);
			return ok(o("text", best == null ? "搜索商品" : "大家都在搜：" + best.getString("name")));
		});
		/* page only grows in the app ("换一批"), so pages past the end wrap around to the first. */
		on("/discover/recommend", false, r -> {
			List<JSONObject> l = catalogue();
			l.sort((a, b) -> b.getIntValue("sold") - a.getIntValue("sold"));
			int limit = Math.min(Math.max(r.i("limit", 4), 1), 200), pages = Math.max(1, (l.size() + limit - 1) / limit);
			r.p.put("page", String.valueOf((Math.max(r.i("page", 1), 1) - 1) % pages + 1));
			return ok(page(l, r, 4, it -> itemCard(it, r.uid)));
		});
		on("/discover/topic", false, r -> {
			JSONObject t = mustTopic(r);
			return ok(o("id", t.get("id"), "title", t.get("title"), "content", t.get("content"), "pic", img("topic" + t.get("id") + ".png")));
		});
		on("/discover/topic_item", false, r -> {
			JSONArray l = new JSONArray();
			for (Object id : mustTopic(r).getJSONArray("items")) { JSONObject it = item(id); if (it != null) l.add(itemCard(it, r.uid)); }
			return ok(o("total", l.size(), "list", l));
		});
		on("/discover/recommend_topic", false, r -> {
			JSONObject t = mustTopic(r);
			JSONArray l = new JSONArray();
			for (JSONObject x : all("topics")) {
				if (x == t) continue;
				String text = x.getString("content").replaceAll("<[^>]*>", "");
				l.add(o("title", x.get("title"), "desc", text.length() > 30 ? text.substring(0, 30) : text, "pic", img("topic" + x.get("id") + ".png"),
						"to_type", "topic", "to_value", String.valueOf(x.get("id"))));
			}
			return ok(o("list", l));
		});
	}

	JSONObject mustTopic(Req r) {
		JSONObject t = find("topics", r.s("topic_id"));
		need(t != null, "专题不存在");
		return t;
	}

	// ================================================================== 订单
	void orders() {
		/* type buyer | self | union -> data{type, "1" tobe_pay, "2" tobe_ship, "3" shipped, "4" success,
		   "5" comment (to be reviewed: none here, Mine adds it to "2"), "6" refunding, "7" closed, all} */
		on("/order/status_count", true, r -> {
			String type = r.s("type").isEmpty() ? "self" : r.s("type");
			List<JSONObject> l = sellerOrders(r.uid, type);
			JSONObject d = o("type", type);
			String[] keys = {"1", "tobe_pay", "2", "tobe_ship", "3", "shipped", "4", "success", "5", "comment", "6", "refunding", "7", "closed"};
			for (int i = 0; i < keys.length; i += 2) { String s = keys[i + 1]; d.put(keys[i], l.stream().filter(o -> matches(o, s)).count()); }
			d.put("all", l.size());
			return ok(d);
		});
		on("/order/list", true, r -> {
			String type = r.s("type").isEmpty() ? "self" : r.s("type"), status = r.s("status");
			List<JSONObject> l = sellerOrders(r.uid, type);
			l.removeIf(o -> !matches(o, status));
			JSONObject pg = page(l, r, 10, this::orderJson);
			pg.putAll(o("type", type, "status", status.isEmpty() ? "all" : status));
			return ok(pg);
		});
		on("/order/detail", true, r -> ok(orderJson(mustOrder(r))));
		on("/order/express", false, r -> {
			JSONArray a = new JSONArray();
			for (Object c : arr("couriers")) a.add(o("express_type", ((JSONArray) c).get(0), "express_name", ((JSONArray) c).get(1), "express_ico", img("express_" + ((JSONArray) c).get(0) + ".png")));
			return ok(a);
		});
		on("/order/delivery", true, r -> {
			JSONObject o = sellerOrder(r);
			need(isSelf(o), "代销订单由供应商发货");
			need(st(o) == 1, "订单当前状态不能发货");
			need(!refunding(o), "该订单有未处理的退款申请");
			need(courier(r.s("express_type")) != null, "请选择快递公司");
			need(!r.s("express_no").isEmpty(), "请输入快递单号");
			o.put("state", "shipped");
			o.put("express", o("type", r.s("express_type"), "no", r.s("express_no"), "t", now()));
			return ok("发货成功", orderJson(o));
		});
		on("/order/press", true, r -> {
			JSONObject o = sellerOrder(r);
			need(!isSelf(o), "自营订单请自行发货");
			need(st(o) == 1, "订单当前状态无需催发货");
			long now = now();
			need(now - o.getLongValue("pressed") > DAY, "今天已经提醒过了，请耐心等待");
			o.put("pressed", now);
			o.put("press_count", o.getIntValue("press_count") + 1);
			return ok("已提醒供应商尽快发货", o("press_count", o.get("press_count")));
		});
		on("/order/refund/detail", true, r -> {
			JSONObject o = sellerOrder(r), l = refundLine(o, r), rf = l.getJSONObject("refund");
			int s = rf.getIntValue("status");
			return ok(o("order_id", o.get("id"), "item_id", l.get("item"), "status", rf.get("type"), "refund_status", s, "refund_status_desc", refundDesc(s),
					"action_time", time(rf), "order_express_fee", o.getIntValue("express_fee"), "order_total_fee", total(o),
					"order_item_fee", l.getIntValue("price") * l.getIntValue("num"),
					"refund_auto_time", s == 31 || s == 32 ? fmt(rf.getLongValue("t") + cfg().getIntValue("refund_auto_days") * DAY) : "",
					"refuse_reason", str(rf, "refuse_reason"),
					"data_json", o("return_goods", rf.getIntValue("type") == 32 ? 1 : 0, "reason", rf.get("reason"), "explain", rf.get("explain"),
							"refund_fee", rf.get("refund_fee"), "pic", JSON.toJSONString(rf.getJSONArray("pics")))));
		});
		on("/order/refund/process_all", true, r -> {
			JSONObject rf = refundLine(sellerOrder(r), r).getJSONObject("refund");
			JSONArray have = new JSONArray(), lists = new JSONArray();
			for (Object x : rf.getJSONArray("history")) {
				JSONObject h = (JSONObject) x;
				have.add(h.get("status"));
				lists.add(0, o("status", h.get("status"), "action_time", time(h), "status_desc", refundDesc(h.getIntValue("status"))
						+ (h.getIntValue("status") == 34 || h.getIntValue("status") == 37 ? "：" + rf.getString("refuse_reason") : "")));
			}
			return ok(o("have_process_status", have, "lists", lists));
		});
		on("/order/refund/address", true, r -> ok(me(r).getJSONObject("store").getJSONObject("refund_addr")));
		on("/order/refund/address_edit", true, r -> {
			need(!r.s("contact_name").isEmpty() && !r.s("contact_phone").isEmpty() && !r.s("company_addr").isEmpty(), "请填写完整的退货地址");
			JSONObject a = o("contact_name", r.s("contact_name"), "contact_phone", r.s("contact_phone"), "company_addr", r.s("company_addr"));
			me(r).getJSONObject("store").put("refund_addr", a);
			return ok("保存成功", a);
		});
		on("/order/refund/express_info", true, r -> {
			JSONObject ex = expressJson(refundLine(sellerOrder(r), r).getJSONObject("refund").getJSONObject("express"));
			need(ex != null, "暂无退货物流信息");
			return ok(ex);
		});
		/* is_agree 1: 31 -> 33 -> 36 (refunded), 32 -> 35 (wait for the goods). is_agree 0 + reason: 31/32 -> 34, 38 -> 37. */
		on("/order/refund/handle", true, r -> {
			JSONObject o = sellerOrder(r), l = refundLine(o, r), rf = l.getJSONObject("refund");
			int agree = r.i("is_agree", -1), s = rf.getIntValue("status");
			need(agree == 0 || agree == 1, "参数错误");
			if (agree == 1) {
				need(s == 31 || s == 32, "当前退款状态不能同意");
				refundStep(rf, s == 31 ? 33 : 35);
				if (s == 31) finishRefund(o, rf);
			} else {
				need(s == 31 || s == 32 || s == 38, "当前退款状态不能拒绝");
				String reason = r.s("reason");
				if (reason.contains("%")) reason = urlDecode(reason);
				need(!reason.isEmpty(), "请输入拒绝理由");
				rf.put("refuse_reason", reason);
				refundStep(rf, s == 38 ? 37 : 34);
			}
			return ok(agree == 1 ? (s == 31 ? "已同意退款，款项将退回买家" : "已同意退货，等待买家寄回商品") : "已拒绝", o("refund_status", rf.get("status")));
		});
		on("/order/refund/received", true, r -> {
			JSONObject o = sellerOrder(r), rf = refundLine(o, r).getJSONObject("refund");
			need(rf.getIntValue("status") == 38, "当前状态不能确认收货");
			finishRefund(o, rf);
			return ok("已确认收货，退款成功", o("refund_status", rf.get("status")));
		});
		on("/order/tobe_confirm", true, r -> ok(page(filter(sellerOrders(r.uid, "all"), o -> o.getBooleanValue("paid") && (st(o) == 1 || st(o) == 2)), r, 20, this::billRow)));
		on("/order/tobe_checkin", true, r -> {
			Set<Object> settled = settledOrders(r.uid);
			return ok(page(filter(sellerOrders(r.uid, "all"), o -> st(o) == 3 && !settled.contains(String.valueOf(o.get("id")))), r, 20, this::billRow));
		});
		on("/order/pay_info", true, r -> {
			JSONObject o = find("orders", r.s("pay_id"));
			need(o != null && o.getIntValue("buyer") == r.uid, "订单信息获取失败");
			need(st(o) == 0, "订单已支付或已关闭");
			String type = o.getString("pay") == null ? "alipay" : o.getString("pay"), ret = base + "/wap/pay_return?out_no=" + o.get("out_no");
			String nonce = token(16), ts = String.valueOf(now() / 1000), sign = Integer.toHexString((o.get("out_no") + nonce + ts + total(o)).hashCode());
			JSONObject d = o("pay_type", type, "out_no", o.get("out_no"), "total_fee", total(o), "return_url", ret);
			if ("weixin".equals(type)) {
				d.putAll(o("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + o.get("out_no") + nonce.substring(0, 6),
						"noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay", "sign", sign));
			} else {
				d.put("pay_info", "partner=\"2088000000000000\"&out_trade_no=\"" + o.get("out_no") + "\"&subject=\"" + item(lines(o).get(0).get("item")).get("name")
						+ "\"&total_fee=\"" + yuan(total(o)) + "\"&notify_url=\"" + ret + "\"&sign=\"" + sign + "\"&sign_type=\"RSA\"");
			}
			return ok(d);
		});
	}

	<T> List<T> filter(List<T> l, java.util.function.Predicate<T> p) { List<T> r = new ArrayList<>(l); r.removeIf(p.negate()); return r; }

	JSONObject billRow(JSONObject o) {
		return o("id", o.get("id"), "out_no", o.get("out_no"), "creat_time", time(o), "fee", income(o));
	}

	JSONObject sellerOrder(Req r) {
		JSONObject o = mustOrder(r);
		need(o.getIntValue("seller") == r.uid, "订单不存在");
		return o;
	}

	JSONObject refundLine(JSONObject o, Req r) {
		for (JSONObject l : lines(o)) if (same(l.get("item"), r.s("item_id")) && l.getJSONObject("refund") != null) return l;
		throw new Refuse(-1, "该商品没有退款申请");
	}

	void refundStep(JSONObject rf, int status) {
		rf.put("status", status);
		rf.getJSONArray("history").add(o("status", status, "t", now()));
	}

	/** Refund done (36); an order whose every line is refunded is closed. */
	void finishRefund(JSONObject o, JSONObject rf) {
		refundStep(rf, 36);
		if (lines(o).stream().allMatch(l -> refundStatus(l) == 36)) o.put("state", "closed");
	}

	// ================================================================== 资金
	void money() {
		/* status 0 = all, 1 = paid out, 2 = processing */
		on("/money/withdraw_history", true, r -> {
			int status = r.i("status", 0);
			return ok(page(sorted("withdrawals", w -> w.getIntValue("uid") == r.uid && (status == 0 || w.getIntValue("status") == status), "t", false), r, 10, w -> {
				return o("id", w.get("id"), "withdraw_no", w.get("no"), "money", w.get("money"), "apply_time", time(w), "status", w.get("status"),
						"status_desc", w.getIntValue("status") == 1 ? "已到账" : "处理中");
			}));
		});
		on("/money/balance_history", true, r -> ok(page(sorted("ledger", l -> l.getIntValue("uid") == r.uid, "t", false), r, 10, l -> o("id", l.get("id"),
				"type_name", l.get("type_name"), "money", l.get("money"), "action", l.get("action"), "action_time", time(l),
				"order_id", l.get("order") == null ? "" : String.valueOf(l.get("order"))))));
		on("/money/withdraw_note", true, r -> ok(o("text", "单笔提现不低于" + yuan(cfg().getIntValue("withdraw_min")) + "元，提交后" + cfg().getIntValue("withdraw_days")
				+ "个工作日内到账，当前可提现余额" + yuan(moneyInfo(r.uid).getLongValue("balance")) + "元。")));
		on("/money/account_list", true, r -> {
			int type = r.i("account_type", 0);
			JSONArray a = new JSONArray();
			for (JSONObject x : filter("accounts", x -> x.getIntValue("uid") == r.uid && (type == 0 || x.getIntValue("type") == type))) a.add(accountJson(x));
			return ok(a);
		});
		on("/money/bank_list", false, r -> {
			JSONArray a = new JSONArray();
			for (Object b : arr("banks")) a.add(o("bank_key", ((JSONArray) b).get(0), "bank_name", ((JSONArray) b).get(1), "bank_ico", img("bank_" + ((JSONArray) b).get(0) + ".png")));
			return ok(a);
		});
		/* account_type 1 (Alipay) or 2 (bank, needs bank_type), account_name (Chinese), account_no, code (SMS, action withdraw_account_add) */
		on("/money/account_add", true, r -> {
			int type = r.i("account_type", 0);
			String name = r.s("account_name"), no = r.s("account_no").replace(" ", "");
			need(type == 1 || type == 2, "参数错误");
			need(name.matches("[\\u4e00-\\u9fa5·]{2,15}"), "姓名只能输入中文");
			need(!no.isEmpty(), "请输入账号");
			if (type == 2) {
				need(bank(r.s("bank_type")) != null, "请选择银行");
				need(no.matches("\\d{12,19}"), "银行卡号格式错误");
			}
			need(first("accounts", x -> x.getIntValue("uid") == r.uid && no.equals(x.getString("no"))) == null, "该账户已添加");
			checkCode(me(r).getString("phone"), r.s("code"));
			smsCodes.remove(me(r).getString("phone"));
			JSONObject a = o("id", nextId("accounts"), "uid", r.uid, "type", type, "name", name, "no", no, "bank", type == 2 ? r.s("bank_type") : null);
			arr("accounts").add(a);
			JSONObject d = accountJson(a);
			d.put("account_id", a.get("id"));
			return ok("添加成功", d);
		});
		on("/money/withdraw", true, r -> {
			int money = r.i("money", -1);
			need(money > 0, "请输入正确的金额");
			JSONObject a = find("accounts", r.s("account_id"));
			need(a != null && a.getIntValue("uid") == r.uid, "请选择提现账户");
			need(money >= cfg().getIntValue("withdraw_min"), "单笔提现不能少于" + yuan(cfg().getIntValue("withdraw_min")) + "元");
			need(money <= moneyInfo(r.uid).getLongValue("balance"), "提现金额超出账户余额");
			long now = now();
			JSONObject w = o("id", nextId("withdrawals"), "uid", r.uid, "account", a.get("id"), "money", money, "status", 2, "t", now);
			w.put("no", withdrawNo(w));
			arr("withdrawals").add(w);
			arr("ledger").add(o("id", nextId("ledger"), "uid", r.uid, "type_name", "提现", "money", money, "action", 2, "withdraw", w.get("id"), "t", now));
			return ok("提现申请已提交", o("withdraw_id", w.get("id"), "withdraw_no", w.get("no"), "money", money, "balance", moneyInfo(r.uid).get("balance")));
		});
	}

	JSONArray bank(String key) {
		for (Object b : arr("banks")) if (((JSONArray) b).getString(0).equals(key)) return (JSONArray) b;
		return null;
	}

	JSONObject accountJson(JSONObject a) {
		JSONArray b = bank(a.getString("bank"));
		return o("id", a.get("id"), "account_type", a.get("type"), "account_name", a.get("name"), "account_no", a.get("no"),
				"bank_name", b == null ? "" : b.get(1), "bank_type", b == null ? "" : b.get(0), "bank_ico", b == null ? "" : img("bank_" + b.get(0) + ".png"));
	}

	// ================================================================== 统计
	/** start_date..end_date (yyyy-MM-dd), default the 7 days ending yesterday. */
	List<String> range(Req r) {
		long now = now();
		long end = r.s("end_date").isEmpty() ? parseDay(day(now - DAY)) : parseDay(r.s("end_date"));
		long start = r.s("start_date").isEmpty() ? end - 6 * DAY : parseDay(r.s("start_date"));
		need(start <= end && end - start <= 400 * DAY, "日期范围错误");
		List<String> d = new ArrayList<>();
		for (long t = start; day(t).compareTo(day(end)) <= 0; t += DAY) if (d.isEmpty() || !d.get(d.size() - 1).equals(day(t))) d.add(day(t));
		return d;
	}

	/** {visitors, views, qrcode scans} of a store, summed over the days (all days when null). */
	long[] visits(JSONObject u, List<String> days) {
		long[] s = new long[3];
		JSONObject v = u.getJSONObject("visits");
		for (String k : v.keySet()) {
			if (days != null && !days.contains(k)) continue;
			for (int i = 0; i < 3; i++) s[i] += v.getJSONArray(k).getLongValue(i);
		}
		return s;
	}

	/** One value per order and day: the order's day and value (null = not counted). */
	interface OrderValue { Object[] of(JSONObject o); }

	JSONArray byDay(Req r, OrderValue f) {
		List<String> days = range(r);
		Map<String, Long> sums = new LinkedHashMap<>();
		for (String d : days) sums.put(d, 0L);
		for (JSONObject o : sellerOrders(r.uid, "all")) {
			Object[] dv = f.of(o);
			if (dv != null && sums.containsKey(dv[0])) sums.put((String) dv[0], sums.get(dv[0]) + (Long) dv[1]);
		}
		JSONArray a = new JSONArray();
		for (Map.Entry<String, Long> e : sums.entrySet()) a.add(o("date", e.getKey(), "count", e.getValue()));
		return a;
	}

	static long sum(JSONArray a) { long n = 0; for (Object x : a) n += ((JSONObject) x).getLongValue("count"); return n; }

	OrderValue orderCount(Req r) {
		boolean confirm = "confirm".equals(r.s("status"));
		return o -> confirm ? (st(o) == 3 ? new Object[]{day(o.getLongValue("ct")), 1L} : null)
				: (o.getBooleanValue("paid") ? new Object[]{day(o.getLongValue("t")), 1L} : null);
	}

	OrderValue earning(Req r) {
		int self = r.i("self_order", -1);
		return o -> (self == -1 || o.getIntValue("self") == self) && income(o) > 0 ? new Object[]{day(o.getLongValue("t")), income(o)} : null;
	}

	void statistics() {
		on("/statistics/pv_count", true, r -> {
			long[] v = visits(me(r), range(r));
			return ok(o("visitor_count", v[0], "view_count", v[1], "qrcode_count", v[2]));
		});
		on("/statistics/pv_by_day", true, r -> {
			JSONArray a = new JSONArray();
			for (String d : range(r)) {
				long[] v = visits(me(r), Collections.singletonList(d));
				a.add(o("date", d, "visitor_count", v[0], "view_count", v[1], "qrcode_count", v[2]));
			}
			return ok(a);
		});
		/* status all (paid orders by order day) | confirm (finished orders by finish day) */
		on("/statistics/order_count", true, r -> ok(o("count", sum(byDay(r, orderCount(r))))));
		on("/statistics/order_by_day", true, r -> ok(byDay(r, orderCount(r))));
		/* self_order 1 self, 0 proxy, -1 both; income in fen */
		on("/statistics/earning_count", true, r -> ok(o("count", sum(byDay(r, earning(r))))));
		on("/statistics/earning_by_day", true, r -> ok(byDay(r, earning(r))));
		on("/statistics/sale_money_by_day", true, r -> ok(byDay(r, o -> o.getBooleanValue("paid") && st(o) != 4 ? new Object[]{day(o.getLongValue("t")), total(o)} : null)));
	}

	// ================================================================== 社区
	JSONObject mustPost(Req r) {
		JSONObject p = find("posts", r.s("bbs_id").isEmpty() ? r.s("post_id") : r.s("bbs_id"));
		need(p != null, "日志不存在");
		return p;
	}

	JSONObject mustUser(Req r) {
		JSONObject u = r.s("uid").isEmpty() || "0".equals(r.s("uid")) ? me(r) : user(r.s("uid"));
		need(u != null, r.uid == 0 && r.s("uid").isEmpty() ? -40001 : -1, r.uid == 0 && r.s("uid").isEmpty() ? "请先登录" : "用户不存在");
		return u;
	}

	void sns() {
		/* only_flow 1 = only people I follow (needs login) */
		on("/sns/post_list", false, r -> {
			boolean onlyFlow = "1".equals(r.s("only_flow"));
			need(!onlyFlow || r.uid != 0, -40001, "请先登录");
			return ok(page(sorted("posts", p -> !onlyFlow || follows(r.uid, p.get("uid")), "t", false), r, 5, p -> postCard(p, r.uid)));
		});
		/* type 1 favourite, 2 like (toggles; result 1 on, -1 off), 3 shared (result 1) */
		on("/sns/post_operation", true, r -> {
			JSONObject p = mustPost(r);
			int type = r.i("type", 0), result = 1;
			need(type >= 1 && type <= 3, "参数错误");
			String msg = "分享成功";
			if (type == 3) p.put("shares", p.getIntValue("shares") + 1);
			else {
				JSONArray a = p.getJSONArray(type == 1 ? "favs" : "likes");
				if (a.remove(Integer.valueOf(r.uid))) result = -1; else a.add(r.uid);
				msg = type == 1 ? (result == 1 ? "收藏成功" : "已取消收藏") : (result == 1 ? "点赞成功" : "已取消点赞");
			}
			return ok(msg, o("result", result, "type", type, "count", type == 3 ? p.getIntValue("shares") : p.getJSONArray(type == 1 ? "favs" : "likes").size()));
		});
		on("/sns/follow", true, r -> {
			JSONObject u = user(r.s("uid"));
			need(u != null, "用户不存在");
			need(u.getIntValue("id") != r.uid, "不能关注自己");
			boolean had = follows(r.uid, u.get("id"));
			if (had) arr("follows").removeIf(f -> ((JSONArray) f).getIntValue(0) == r.uid && same(((JSONArray) f).get(1), u.get("id")));
			else arr("follows").add(new JSONArray(Arrays.asList(r.uid, u.getIntValue("id"))));
			return ok(had ? "已取消关注" : "关注成功", o("result", had ? 0 : 1, "fans", countFollows(u.get("id"), 1)));
		});
		on("/sns/user_info", false, r -> ok(snsUser(mustUser(r), r.uid)));
		/* type 1 = whom uid (default me) follows, 2 = uid's followers */
		on("/sns/followers_list", true, r -> {
			JSONObject u = mustUser(r);
			int side = "2".equals(r.s("type")) ? 1 : 0;
			List<JSONObject> l = new ArrayList<>();
			for (Object f : arr("follows")) if (same(((JSONArray) f).get(side), u.get("id"))) l.add(user(((JSONArray) f).get(1 - side)));
			return ok(page(l, r, 20, x -> snsUser(x, r.uid)));
		});
		on("/sns/post_detail", false, r -> {
			JSONObject p = mustPost(r), d = postCard(p, r.uid);
			JSONArray c = new JSONArray();
			for (Object x : p.getJSONArray("content")) c.add(o("type", ((JSONArray) x).get(0), "content", ((JSONArray) x).get(1)));
			d.put("content", c);
			return ok(d);
		});
		on("/sns/favorite_list", true, r -> ok(page(sorted("posts", p -> p.getJSONArray("favs").contains(r.uid), "t", false), r, 20, p -> {
			JSONObject a = user(p.get("uid")), c = postCard(p, r.uid);
			return o("id", p.get("id"), "uid", p.get("uid"), "title", p.get("title"), "nickname", a.get("nickname"), "avatar", a.get("avatar"),
					"likes", c.get("likes"), "item_img", c.get("item_img"), "add_time", c.get("add_time"));
		})));
		/* uid (default me) */
		on("/sns/user_posts", false, r -> {
			JSONObject u = mustUser(r);
			return ok(page(sorted("posts", p -> same(p.get("uid"), u.get("id")), "t", false), r, 20, p -> {
				JSONObject c = postCard(p, r.uid);
				return o("id", p.get("id"), "title", p.get("title"), "item_img", c.get("item_img"), "add_time", c.get("add_time"),
						"likes", c.get("likes"), "fav", c.get("fav"), "comments", c.get("comments"));
			}));
		});
		/* SNS_TIMELINE: uid (default me), page, limit (20). data{user{uid, nickname, avatar, signature, bbs, flow, fans, fav, is_flow},
		   total, page, limit, list[] posts shaped like SNS_POST_LIST} */
		on("/sns/timeline", false, r -> {
			JSONObject u = mustUser(r);
			JSONObject pg = page(sorted("posts", p -> same(p.get("uid"), u.get("id")), "t", false), r, 20, p -> postCard(p, r.uid));
			pg.put("user", snsUser(u, r.uid));
			return ok(pg);
		});
		/* oldest first, so later pages continue the conversation */
		on("/sns/reply_list", false, r -> {
			JSONObject p = mustPost(r);
			return ok(page(sorted("replies", x -> same(x.get("post"), p.get("id")), "t", true), r, 20, this::replyJson));
		});
		on("/sns/reply_post", true, r -> {
			JSONObject p = mustPost(r);
			String c = r.s("comment");
			need(!c.isEmpty(), "请输入回复内容");
			need(c.length() <= 500, "回复最多500字");
			JSONObject x = o("id", nextId("replies"), "post", p.get("id"), "uid", r.uid, "text", c, "reply_to", r.i("comment_id", 0), "t", now());
			arr("replies").add(x);
			return ok("回复成功", replyJson(x));
		});
		/* title, item_img, address, address_lat, address_lng, content[i][type] (text|pic), content[i][content], tags[i] */
		on("/sns/post", true, r -> {
			need(!r.s("title").isEmpty(), "请添加标题");
			need(!r.s("item_img").isEmpty(), "请添加封面");
			JSONArray content = new JSONArray();
			for (int i = 0; r.has("content[" + i + "][type]"); i++) {
				String type = r.s("content[" + i + "][type]"), v = r.s("content[" + i + "][content]");
				need(("text".equals(type) || "pic".equals(type)) && !v.isEmpty(), "请输入心得描述");
				content.add(new JSONArray(Arrays.asList(type, v)));
			}
			need(!content.isEmpty() && "text".equals(((JSONArray) content.get(0)).getString(0)), "请输入心得描述");
			JSONObject p = o("id", nextId("posts"), "uid", r.uid, "title", r.s("title"), "img", r.s("item_img"), "addr", r.s("address"),
					"lat", r.s("address_lat"), "lng", r.s("address_lng"), "tags", new JSONArray(new ArrayList<Object>(r.list("tags"))),
					"likes", new JSONArray(), "favs", new JSONArray(), "shares", 0, "content", content, "t", now());
			arr("posts").add(p);
			return ok("发布成功", o("bbs_id", p.get("id"), "show_url", base + "/sns/post/" + p.get("id")));
		});
		/* nearest seeded city */
		on("/sns/location_parser", false, r -> {
			double lat, lng;
			try { lat = Double.parseDouble(r.s("address_lat")); lng = Double.parseDouble(r.s("address_lng")); }
			catch (NumberFormatException e) { throw new Refuse(-1, "参数错误"); }
			JSONArray best = null;
			double bd = Double.MAX_VALUE;
			for (Object x : arr("cities")) {
				JSONArray c = (JSONArray) x;
				double d = Math.pow(c.getDoubleValue(2) - lat, 2) + Math.pow(c.getDoubleValue(3) - lng, 2);
				if (d < bd) { bd = d; best = c; }
			}
			need(best != null, "无法解析位置");
			String prov = best.getString(0), city = best.getString(1);
			return ok(o("address_str", prov.equals(city) ? city : prov + city, "province", prov, "city", city));
		});
		/* SNS_REPORT: bbs_id (or post_id), reason. One report per user and post. data{report_id} */
		on("/sns/report", true, r -> {
			JSONObject p = mustPost(r);
			need(!r.s("reason").isEmpty(), "请选择举报原因");
			need(first("reports", x -> same(x.get("post"), p.get("id")) && x.getIntValue("uid") == r.uid) == null, "您已举报过该日志");
			JSONObject x = o("id", nextId("reports"), "post", p.get("id"), "uid", r.uid, "reason", r.s("reason"), "t", now());
			arr("reports").add(x);
			return ok("举报成功，我们会尽快处理", o("report_id", x.get("id")));
		});
	}

	JSONObject replyJson(JSONObject x) {
		JSONObject u = user(x.get("uid"));
		return o("id", x.get("id"), "uid", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "comment", x.get("text"),
				"add_time", time(x));
	}
}
