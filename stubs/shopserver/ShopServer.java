// A small working replacement for the Selberix shop server, which can't be had here.
//
// It answers every ApiEndpoint entry at BASE_URL + "/api" + path (GET query or form POST, multipart
// for uploads) with {"error":int,"msg":string,"data":...}, computing each reply from an in-memory
// state loaded from seed.json (ShopState) by the handlers in ShopApi. It also serves the web pages
// the app opens on BASE_URL, uploaded files (/files/...), placeholder images (/img/..., /captcha/...).
//
// Sessions: a login returns data.usersession; API calls carry it as the cookie "usersession"
// (Cookie: usersession=<token>), web pages as the query parameter "usersession".
// SMS and captcha codes are printed on System.out instead of being sent or drawn.
//
// Transport: a minimal HTTP/1.1 server on java.net.ServerSocket (one request per connection,
// "Connection: close"). com.sun.net.httpserver is not used because it rejects the app's raw
// array keys such as "?un_item_ids[0]=5" with 400 (URISyntaxException) before any handler runs.
//
// Run alone: java -cp <classes>:<fastjson jar> shopserver.ShopServer [port=8080] [seed=stubs/shopserver/seed.json]
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer extends ShopApi {
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mO4SyJgGNUwqmH4agAAdomXHx+VErsAAAAASUVORK5CYII=");
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shopserver"); t.setDaemon(true); return t; });
	private volatile boolean running = true;

	private ShopServer(int port, String seedPath) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		this.seedPath = seedPath;
		this.base = "http://127.0.0.1:" + socket.getLocalPort();
		load();
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the state loaded from the seed file. */
	public static ShopServer start(int port, String seedPath) throws IOException {
		ShopServer s = new ShopServer(port, seedPath);
		Thread t = new Thread(s::acceptLoop, "shopserver-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() { return socket.getLocalPort(); }

	public String getBaseUrl() { return base; }

	public void stop() {
		running = false;
		try { socket.close(); } catch (IOException ignored) { }
		pool.shutdownNow();
	}

	/** Reloads the seed: every change, session, code and upload is forgotten. */
	public void reset() {
		try { load(); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	/** The last SMS code "sent" to this phone (also printed), for tests; null if none. */
	public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

	/** The code of the last captcha handed out (also printed), for tests. */
	public synchronized String lastCaptchaCode() { return lastCaptchaCode; }

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/shopserver/seed.json";
		ShopServer s = start(port, seed);
		System.out.println("[shopserver] listening on " + s.getBaseUrl() + " (API under /api, seed " + seed + ")");
		System.out.println("[shopserver] seller account: 13800000000 / 123456; run the app with -Dseller.base_url=" + s.getBaseUrl());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	private void acceptLoop() {
		while (running) {
			try {
				Socket c = socket.accept();
				pool.execute(() -> serve(c));
			} catch (IOException e) {
				if (!running) return;
			}
		}
	}

	private void serve(Socket c) {
		try (Socket s = c) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String line = readLine(in);
			if (line == null || line.isEmpty()) return;
			String[] rl = line.split(" ");
			if (rl.length < 2) return;
			Map<String, String> h = new HashMap<>();
			// Repeated header lines are joined with "; ", the separator Cookie uses, so cookie()
			// still finds a value sent on a second Cookie line. HTTP joins other repeated fields
			// with commas, so those come out differently here.
			for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
				int k = l.indexOf(':');
				if (k > 0) h.merge(l.substring(0, k).trim().toLowerCase(Locale.ROOT), l.substring(k + 1).trim(), (a, b) -> a + "; " + b);
			}
			if ("100-continue".equalsIgnoreCase(h.get("expect"))) { out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)); out.flush(); }
			byte[] body = readBody(in, h);
			Object[] resp = handle(rl[0], rl[1], h, body, String.valueOf(s.getInetAddress()));
			byte[] b = (byte[]) resp[2];
			// Every status other than 200 gets the reason phrase "Error", e.g. "HTTP/1.1 404
			// Error", where HTTP's usual phrase is "Not Found". Clients must go by the number.
			String head = "HTTP/1.1 " + resp[0] + (((int) resp[0]) == 200 ? " OK" : " Error") + "\r\nContent-Type: " + resp[1]
					+ "\r\nContent-Length: " + b.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(rl[0])) out.write(b);
			out.flush();
		} catch (IOException | RuntimeException e) {
			if (running && !(e instanceof java.net.SocketTimeoutException)) System.err.println("[shopserver] " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1 && ch != '\n') if (ch != '\r') b.write(ch);
		return ch == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(readN(in, n));
			for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) { /* trailers */ }
		} else if (h.containsKey("content-length")) {
			b.write(readN(in, Integer.parseInt(h.get("content-length"))));
		}
		return b.toByteArray();
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, k; off < n; off += k) if ((k = in.read(b, off, n - off)) < 0) throw new EOFException();
		return b;
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			into.put(urlDecode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : urlDecode(kv.substring(e + 1)));
		}
	}

	/** multipart/form-data: text fields into r.p, file parts (bytes) into r.files by field name. */
	private static void parseMultipart(byte[] body, String ct, Req r) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) return;
		String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int he = part.indexOf("\r\n\r\n");
			if (he < 0) continue;
			String headers = part.substring(0, he), content = part.substring(he + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!m.find()) continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) r.files.put(m.group(1), bytes);
			else r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String cookie(String header, String name) {
		if (header == null) return null;
		for (String c : header.split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equals(name)) return kv[1].trim();
		}
		return null;
	}

	/** @return {status, content type, body} */
	private Object[] handle(String method, String target, Map<String, String> h, byte[] body, String remote) {
		int q = target.indexOf('?');
		Req r = new Req();
		r.method = method;
		r.path = urlDecode(q < 0 ? target : target.substring(0, q));
		r.remote = remote;
		if (q >= 0) parseForm(target.substring(q + 1), r.p);
		String ct = h.getOrDefault("content-type", "");
		if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(body, ct, r);
		else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
		r.session = cookie(h.get("cookie"), "usersession");
		if (r.path.startsWith("/api/")) {
			JSONObject rep = api(r);
			boolean missing = rep.getIntValue("error") == -404;
			return new Object[]{missing ? 404 : 200, "application/json; charset=utf-8",
					JSON.toJSONString(rep, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8)};
		}
		if (r.path.startsWith("/img/") || r.path.startsWith("/captcha/")) return new Object[]{200, "image/png", PNG};
		if (r.path.startsWith("/files/")) {
			byte[] f;
			synchronized (this) { f = files.get(r.path.substring(7)); }
			return f == null ? new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)} : new Object[]{200, "image/jpeg", f};
		}
		if (r.path.startsWith("/download/")) return new Object[]{200, "application/vnd.android.package-archive", "placeholder apk".getBytes(StandardCharsets.UTF_8)};
		return page(r);
	}

	private synchronized JSONObject api(Req r) {
		Route rt = routes.get(r.path.substring(4));
		if (rt == null) return reply(-404, "接口不存在", null);
		Integer uid = r.session == null ? null : sessions.get(r.session);
		r.uid = uid == null ? 0 : uid;
		if (rt.login && uid == null) return reply(-40001, "请先登录", null);
		try {
			return rt.h.handle(r);
		} catch (Refuse e) {
			return reply(e.code, e.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return reply(-500, "服务器繁忙，请稍后再试", null);
		}
	}

	// ------------------------------------------------------------------ web pages (one generic handler)

	private static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private synchronized Object[] page(Req r) {
		String p = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
		String sess = r.session != null ? r.session : r.s("usersession");
		Integer uid = sessions.get(sess);
		String[] seg = p.split("/");
		String title = db.getJSONObject("pages").getString(p);
		List<String> lines = new ArrayList<>();
		if (p.startsWith("/store/")) {
			JSONObject u = user(seg[2]);
			if (u != null) {
				title = u.getJSONObject("store").getString("name");
				lines.add(String.valueOf(u.getJSONObject("store").getString("desc")));
				for (JSONObject e : filter("store_items", e -> same(e.get("uid"), u.get("id")) && e.getIntValue("online") == 1))
					lines.add(item(e.get("item")).getString("name") + " ￥" + yuan(e.getIntValue("price")));
				if (!r.has("preview")) countVisit(u, uid != null ? "u" + uid : r.remote, r.has("qrcode"));
			}
		} else if (p.startsWith("/wap/item/") && find("store_items", seg[3]) != null) {
			JSONObject e = find("store_items", seg[3]), it = item(e.get("item"));
			title = it.getString("name");
			lines.add("￥" + yuan(e.getIntValue("price")));
			lines.add(it.getString("desc"));
		} else if (p.startsWith("/sns/post/") && find("posts", seg[3]) != null) {
			JSONObject post = find("posts", seg[3]);
			title = post.getString("title");
			lines.add(firstText(post));
		} else if (p.startsWith("/college/")) {
			title = "学院 #" + seg[2];
		} else if (p.equals("/wap/cart") || p.equals("/wap/buy")) {
			title = p.equals("/wap/cart") ? "购物车" : "确认订单";
			if (uid == null) lines.add("请先登录");
			else for (JSONObject c : filter("carts", c -> same(c.get("uid"), uid) && (p.equals("/wap/cart") ? c.getIntValue("buy_now") == 0 : same(c.get("id"), r.s("cart_id"))))) {
				JSONObject it = item(c.get("item"));
				lines.add(it.getString("name") + " ×" + c.get("num") + " ￥" + yuan((long) it.getIntValue("price") * c.getIntValue("num")));
			}
		} else if (p.equals("/wap/pay_return")) {
			JSONObject o = first("orders", x -> x.getString("out_no").equals(r.s("out_no")));
			title = "支付结果";
			if (o != null && st(o) == 0) { o.put("state", "tobe_ship"); o.put("paid", true); o.put("pay_t", now()); }
			lines.add(o == null ? "订单不存在" : "订单 " + o.get("out_no") + "：" + STATE_DESC[st(o)]);
		}
		if (title == null) return new Object[]{404, "text/html; charset=utf-8", html("页面不存在", Collections.<String>emptyList())};
		return new Object[]{200, "text/html; charset=utf-8", html(title, lines)};
	}

	private static byte[] html(String title, List<String> lines) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
		for (String l : lines) b.append("<p>").append(esc(l)).append("</p>");
		return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A store page view counts for today's statistics: views, first view of a visitor, QR scans. */
	private void countVisit(JSONObject u, String visitor, boolean qrcode) {
		String today = day(now());
		JSONObject v = u.getJSONObject("visits");
		JSONArray d = v.getJSONArray(today);
		if (d == null) v.put(today, d = new JSONArray(Arrays.asList(0, 0, 0)));
		boolean fresh = visitorKeys.computeIfAbsent(u.get("id") + "/" + today, k -> new HashSet<>()).add(visitor);
		d.set(0, d.getLongValue(0) + (fresh ? 1 : 0));
		d.set(1, d.getLongValue(1) + 1);
		d.set(2, d.getLongValue(2) + (qrcode ? 1 : 0));
	}
}
