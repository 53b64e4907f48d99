/*
 * Stand-in for the shop server that the seller app calls, and (for Sends.sms) for the
 * SMS gateway, which here only keeps and prints the code it would send.
 * State lives in memory (seller, a buyer, coupons, orders, balance, SMS codes); every
 * answer is computed from the request and that state. Also serves the apk download
 * and one plain solid-colour PNG per goods image.
 * Run alone: java shopstub.ShopServer [--port N] [--announce VERSION] [--force]
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public class ShopServer {

	public static final String SELLER_NAME = "seller01", SELLER_PASSWORD = "abc123",
			SELLER_ID = "1001", PAY_PASSWORD = "123456", SELLER_PHONE = "13800138000",
			SELLER_NICK = "小王", SELLER_EMAIL = "seller01@example.com", BUYER_NAME = "buyer01";
	public static final String[] UNUSED_COUPONS = { "20150001", "20150002", "20150003" };

	static final String K1 = "YOUR_DES_KEY", K2 = "DES_KEY_PLACEHOLDER", K3 = "YOUR_ENCRYPT_KEY";
	static final String HOST = "http://app.example", APK = "target/seller-resources.apk";
	static final long BASE = 1420070400L; // 2015-01-01, seed times count from here
	static final String[] GOODS = { "拿铁咖啡", "珍珠奶茶", "芝士蛋糕", "牛肉面", "水果沙拉",
			"烤鸭套餐", "寿司拼盘", "麻辣香锅", "电影票", "洗车服务", "鲜花礼盒", "理发套餐",
			"双人火锅", "自助午餐", "蛋挞礼盒" };
	static final String[] BUYERS = { "buyer01", "buyer02", "buyer03", "buyer04" };

	static class User {
		String id, name, password, nick, phone, email, payPassword, ticheng, bili, limit;
		String bind = "1";
		boolean seller;
		BigDecimal balance;
	}

	static class Row { // one list entry; sellerId: the store that made or checked it
		transient String sellerId;
	}

	static class Order extends Row {
		String buyer_name, order_sn, order_amount, add_time;
	}

	static class Coupon extends Row {
		transient String code;
		String buyer_name, order_sn, order_amount, finished_time, goods_name, market_price,
				price, goods_image;
	}

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final Gson GSON = new Gson();
	private static final Random RANDOM = new Random();
	private static HttpServer server;
	private static ExecutorService pool;
	private static Map<String, User> users;
	private static List<Order> orders;
	private static Map<String, Coupon> coupons;
	private static Map<String, String> smsCodes;
	private static List<String> images;
	private static String version;
	private static boolean force;
	private static int seq;

	static {
		reset();
	}

	public static void main(String[] args) {
		int port = 80;
		String v = null;
		boolean f = false;
		for (int i = 0; i < args.length; i++) {
			if ("--port".equals(args[i])) {
				port = Integer.parseInt(args[++i]);
			} else if ("--announce".equals(args[i])) {
				v = args[++i];
			} else if ("--force".equals(args[i])) {
				f = true;
			} else {
				throw new IllegalArgumentException("usage: [--port N] [--announce VERSION] [--force]");
			}
		}
		announce(v, f);
		start(port);
		System.out.println("shop server stub listening on port " + port);
	}

	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ShopServer::serve);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	public static synchronized void reset() {
		users = new LinkedHashMap<String, User>();
		orders = new ArrayList<Order>();
		coupons = new LinkedHashMap<String, Coupon>();
		smsCodes = new HashMap<String, String>();
		images = new ArrayList<String>();
		version = null;
		force = false;
		seq = 0;
		User s = user(SELLER_ID, SELLER_NAME, SELLER_PASSWORD, SELLER_NICK, SELLER_PHONE, SELLER_EMAIL);
		s.seller = true;
		s.payPassword = PAY_PASSWORD;
		s.balance = new BigDecimal("1000.00");
		s.ticheng = "0.05";
		s.bili = "0.02";
		s.limit = "5000";
		user("1002", BUYER_NAME, "buyer123", "小李", "13900139000", "buyer01@example.com");
		String[] unusedAmounts = { "10", "20", "50" };
		for (int i = 1; i <= 15; i++) {
			Coupon c = new Coupon();
			c.code = i <= 12 ? String.valueOf(20140000 + i) : UNUSED_COUPONS[i - 13];
			c.buyer_name = BUYERS[i % BUYERS.length];
			c.order_sn = sn(BASE + i * 86400L);
			c.order_amount = i <= 12 ? String.valueOf(5 * i) : unusedAmounts[i - 13];
			c.goods_name = GOODS[i - 1];
			c.goods_image = "goods" + i + ".png";
			BigDecimal price = new BigDecimal(c.order_amount).multiply(new BigDecimal(4));
			c.price = money(price);
			c.market_price = i % 3 == 0 ? "0" : money(price.multiply(new BigDecimal("1.25")));
			c.finished_time = "0";
			if (i <= 12) {
				c.sellerId = SELLER_ID;
				c.finished_time = String.valueOf(BASE + i * 86400L + 3600);
			}
			coupons.put(c.code, c);
		}
		for (int i = 1; i <= 12; i++)
			order(SELLER_ID, BUYERS[i % BUYERS.length], BigDecimal.valueOf(100 + 7.5 * i), BASE + i * 43200L);
	}

	public static synchronized void announce(String v, boolean f) {
		version = v;
		force = f;
	}

	public static synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public static synchronized List<String> imageRequests() {
		return new ArrayList<String>(images);
	}

	public static synchronized String balance() {
		return money(users.get(SELLER_NAME).balance);
	}

	public static synchronized String boundPhone() {
		return bound(users.get(SELLER_NAME));
	}

	private static User user(String id, String name, String pw, String nick, String phone, String email) {
		User u = new User();
		u.id = id;
		u.name = name;
		u.password = pw;
		u.nick = nick;
		u.phone = phone;
		u.email = email;
		users.put(name, u);
		return u;
	}

	private static void order(String sellerId, String buyer, BigDecimal amount, long time) {
		Order o = new Order();
		o.sellerId = sellerId;
		o.buyer_name = buyer;
		o.order_sn = sn(time);
		o.order_amount = money(amount);
		o.add_time = String.valueOf(time);
		orders.add(o);
	}

	private static String sn(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time * 1000)) + String.format("%04d", ++seq);
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out = null;
		String type = "application/json;charset=utf-8";
		if (path.startsWith("/images/")) {
			out = image(path);
			type = "image/png";
		} else if (path.equals("/download/seller.apk")) {
			File f = new File(APK);
			out = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			type = "application/vnd.android.package-archive";
		} else if ((path.equals("/call") || path.equals("/Jbbs/call"))
				&& "POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			out = answer(new String(body.toByteArray(), "utf-8")).getBytes("utf-8");
		}
		int status = out == null ? 404 : 200;
		if (out == null)
			out = "not found".getBytes("utf-8");
		ex.getResponseHeaders().set("Content-Type", status == 404 ? "text/plain" : type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static synchronized byte[] image(String path) throws IOException {
		images.add(path);
		String name = path.substring("/images/".length());
		int i = 0;
		for (Coupon c : coupons.values()) {
			i++;
			if (name.equals(c.goods_image)) {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.getHSBColor(i / 15f, 0.6f, 0.85f).getRGB();
				for (int x = 0; x < 64; x++)
					for (int y = 0; y < 64; y++)
						img.setRGB(x, y, rgb);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				return png.toByteArray();
			}
		}
		return null;
	}

	static synchronized String answer(String body) {
		JsonObject res;
		try {
			res = call(body);
		} catch (Fail f) {
			res = reply(f.code, f.getMessage(), null);
		} catch (Exception e) {
			res = reply(500, "服务器内部错误", null);
		}
		return GSON.toJson(res);
	}

	private static JsonObject reply(int code, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result_code", code);
		o.addProperty("msg", msg);
		if (data != null)
			o.add("data", data);
		return o;
	}

	private static JsonObject ok(String msg) {
		return reply(200, msg, null);
	}

	private static JsonObject ok(JsonElement data) {
		return reply(200, "成功", data);
	}

	private static JsonObject call(String body) throws Exception {
		String data = null;
		for (String pair : body.split("&"))
			if (pair.startsWith("data="))
				data = pair.substring(5);
		if (data == null)
			throw new Fail(400, "缺少参数data");
		JsonObject req;
		Map<String, String> p = new HashMap<String, String>();
		String method;
		boolean encrypt;
		try {
			req = GSON.fromJson(URLDecoder.decode(URLDecoder.decode(data, "utf-8"), "utf-8"), JsonObject.class);
			JsonElement ps = req.get("params");
			if (ps != null && ps.isJsonObject())
				for (Map.Entry<String, JsonElement> e : ps.getAsJsonObject().entrySet())
					if (!e.getValue().isJsonNull())
						p.put(e.getKey(), e.getValue().getAsString());
			method = req.has("method") ? req.get("method").getAsString() : "";
			encrypt = req.has("encrypt") && req.get("encrypt").getAsBoolean();
		} catch (Exception e) {
			throw new Fail(400, "请求数据无法解析");
		}
		if (!encrypt && "MyAccounts.findPassword".equals(method))
			throw new Fail(400, "参数须加密");
		if (encrypt)
			for (String k : new ArrayList<String>(p.keySet()))
				p.put(k, dp(p, k, K3));
		return call(method, p);
	}

	private static JsonObject call(String method, Map<String, String> p) throws Exception {
		User u;
		JsonObject o = new JsonObject();
		if ("Configs.checkVersion".equals(method)) {
			p(p, "type");
			JsonObject a = new JsonObject();
			a.addProperty("latestVersion", version != null ? version : manifestVersion());
			a.addProperty("updatedByForce", version != null && force);
			a.addProperty("downloadUrl", HOST + "/download/seller.apk");
			o.add("android", a);
			return ok(o);
		} else if ("Configs.domain".equals(method)) {
			o.addProperty("payment_domain", HOST);
			o.addProperty("payment_url", HOST + "/pay");
			o.addProperty("image_domain", HOST + "/images");
			return ok(o);
		} else if ("MyAccounts.login".equals(method)) {
			u = users.get(dp(p, "username", K1));
			if (u == null || !u.password.equals(dp(p, "password", K1)))
				throw new Fail(403, "用户名或密码错误");
			if (!u.seller)
				throw new Fail(403, "该账号不是商家账号");
			o.addProperty("userId", u.id);
			o.addProperty("userName", u.name);
			o.addProperty("nickName", u.nick);
			o.addProperty("phoneMob", bound(u));
			o.addProperty("email", u.email);
			return ok(GSON.toJsonTree(des(true, o.toString(), K1)));
		} else if ("MyUserInfos.index".equals(method)) {
			u = byId(p(p, "userId"));
			o.addProperty("phoneMobBindStatus", u.bind);
			o.addProperty("phoneMob", bound(u));
			return urlDes(K1, o);
		} else if ("MyAccounts.findByUserName".equals(method)) {
			u = byName(p(p, "userName"));
			o.addProperty("nickName", u.nick);
			o.addProperty("email", u.email);
			o.addProperty("phoneMob", bound(u));
			return urlDes(K2, o);
		} else if ("Sends.sms".equals(method)) {
			String phone = phone(p(p, "mobile_phone"));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("[SMS] " + phone + ": " + code);
			return ok("验证码已发送");
		} else if ("MyAccounts.findPassword".equals(method)) {
			u = byName(p(p, "userName"));
			String phone = p(p, "phoneMob");
			if (!bound(u).equals(phone))
				throw new Fail(403, "手机号与该用户不符");
			code(phone, p(p, "phone_codes"));
			u.password = same(p(p, "password"), p(p, "password1"), "密码不能为空");
			smsCodes.remove(phone);
			return ok("密码重置成功");
		} else if ("MyUserInfos.bindMobilePhone".equals(method)) {
			u = byId(p(p, "userId"));
			String phone = phone(dp(p, "mobilePhone", K1));
			code(phone, dp(p, "yanzhengma", K1));
			u.phone = phone;
			u.bind = "1";
			smsCodes.remove(phone);
			return ok("手机绑定成功");
		} else if ("MyAccounts.checkCode".equals(method)) {
			u = byId(p(p, "userId"));
			String phone = dp(p, "phoneMob", K1);
			if (!bound(u).equals(phone))
				throw new Fail(403, "该手机号不是绑定的手机号");
			code(phone, dp(p, "phone_codes", K1));
			smsCodes.remove(phone);
			return ok("验证成功");
		} else if ("MyUserInfos.updatePassword2".equals(method)) {
			u = byId(p(p, "userId"));
			String pw = same(dp(p, "new_password2", K1), dp(p, "conform_password2", K1), "支付密码不能为空");
			if (!pw.matches("\\d{6}"))
				throw new Fail(400, "支付密码须为6位数字");
			u.payPassword = pw;
			return ok("支付密码设置成功");
		} else if ("MyOrders.validatePassword".equals(method)) {
			u = byId(p(p, "userId"));
			if (!dp(p, "password", K2).equals(u.payPassword))
				throw new Fail(403, "支付密码错误");
			return ok("支付密码正确");
		} else if ("MyKaiDans.kaidan".equals(method)) {
			u = seller(p(p, "userId"));
			o.addProperty("d", u.limit);
			JsonObject s = new JsonObject();
			s.addProperty("ticheng", u.ticheng);
			s.addProperty("choujiangBili", u.bili);
			o.add("store", s);
			return ok(o);
		} else if ("MyFinances.index".equals(method)) {
			u = seller(p(p, "userId"));
			BigDecimal sales = BigDecimal.ZERO;
			for (Order d : orders)
				if (d.sellerId.equals(u.id))
					sales = sales.add(new BigDecimal(d.order_amount));
			for (String k : new String[] { "shouyi_yue_ing", "shouyi_yue", "jifen", "choujiang_jine",
					"choujiang_yue_ing", "shouyi_yue_forPay_enable" })
				o.addProperty(k, "0.00");
			o.addProperty("chongzhi_jine_index", money(u.balance));
			o.addProperty("yye_yue", money(sales));
			o.addProperty("xiaofei_jine", money(sales.multiply(new BigDecimal(u.ticheng))));
			return urlDes(K3, o);
		} else if ("MyKaiDans.create".equals(method)) {
			u = seller(p(p, "userId"));
			if (!dp(p, "password2", K3).equals(u.payPassword))
				throw new Fail(403, "支付密码错误");
			User buyer = users.get(p(p, "userName"));
			if (buyer == null)
				throw new Fail(404, "会员不存在");
			String goods = p(p, "goodsName").trim();
			if (goods.length() == 0)
				throw new Fail(400, "商品名称不能为空");
			String a = p(p, "orderAmount").trim();
			BigDecimal amount = a.matches("\\d+(\\.\\d+)?") ? new BigDecimal(a) : BigDecimal.ZERO;
			if (amount.signum() <= 0)
				throw new Fail(400, "订单金额不正确");
			BigDecimal fee = amount.multiply(new BigDecimal(u.ticheng)).setScale(2, RoundingMode.HALF_UP);
			if (u.balance.compareTo(fee) < 0)
				throw new Fail(403, "余额不足");
			u.balance = u.balance.subtract(fee);
			order(u.id, buyer.name, amount, System.currentTimeMillis() / 1000);
			return ok("开单成功");
		} else if ("MyKaiDans.kaiDanList".equals(method)) {
			return ok(page(orders, seller(p(p, "userId")), p));
		} else if ("MyKaiDans.validatedCouponList".equals(method)) {
			return ok(page(coupons.values(), seller(p(p, "userId")), p));
		} else if ("MyKaiDans.validateCouponCode".equals(method)) {
			u = seller(p(p, "storeId"));
			Coupon c = coupons.get(dp(p, "code", K1));
			if (c == null)
				throw new Fail(404, "优惠券不存在");
			if (c.sellerId != null)
				throw new Fail(403, "优惠券已使用");
			c.sellerId = u.id;
			c.finished_time = String.valueOf(System.currentTimeMillis() / 1000);
			coupons.remove(c.code);
			coupons.put(c.code, c); // kept in checking order
			return ok(GSON.toJsonTree(c.order_amount));
		}
		throw new Fail(404, "未知接口");
	}

	private static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null)
			throw new Fail(400, "缺少参数" + key);
		return v;
	}

	private static String dp(Map<String, String> p, String key, String desKey) {
		String v = p(p, key);
		try {
			return des(false, v, desKey);
		} catch (Exception e) {
			throw new Fail(400, "参数" + key + "无法解密");
		}
	}

	static String des(boolean encode, String s, String key) throws Exception {
		byte[] k = key.getBytes("utf-8");
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
				new IvParameterSpec(k, 0, 8));
		if (encode)
			return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes("utf-8")));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), "utf-8");
	}

	private static JsonObject urlDes(String key, JsonObject o) throws Exception {
		return ok(GSON.toJsonTree(URLEncoder.encode(des(true, o.toString(), key), "utf-8")));
	}

	private static String bound(User u) {
		return "1".equals(u.bind) ? u.phone : "";
	}

	private static User byId(String id) {
		for (User u : users.values())
			if (u.id.equals(id))
				return u;
		throw new Fail(404, "用户不存在");
	}

	private static User byName(String name) {
		User u = users.get(name);
		if (u == null)
			throw new Fail(404, "用户不存在");
		return u;
	}

	private static User seller(String id) {
		User u = byId(id);
		if (!u.seller)
			throw new Fail(403, "该用户不是商家");
		return u;
	}

	private static String phone(String phone) {
		if (!phone.matches("\\d{11}"))
			throw new Fail(400, "手机号格式不正确");
		return phone;
	}

	private static void code(String phone, String code) {
		if (code.length() == 0 || !code.equals(smsCodes.get(phone)))
			throw new Fail(403, "验证码错误");
	}

	private static String same(String a, String b, String emptyMsg) {
		if (a.length() == 0)
			throw new Fail(400, emptyMsg);
		if (!a.equals(b))
			throw new Fail(400, "两次输入的密码不一致");
		return a;
	}

	// one page of the user's rows (kept oldest first), newest first
	private static JsonObject page(Collection<? extends Row> rows, User u, Map<String, String> p) {
		String ps = p(p, "page"), ss = p(p, "pageSize");
		if (!ps.matches("[1-9]\\d{0,3}") || !ss.matches("[1-9]\\d{0,3}"))
			throw new Fail(400, "页码错误");
		int page = Integer.parseInt(ps), size = Integer.parseInt(ss), from = (page - 1) * size;
		List<Row> all = new ArrayList<Row>();
		for (Row r : rows)
			if (u.id.equals(r.sellerId))
				all.add(0, r);
		if (from >= all.size() && page > 1)
			throw new Fail(404, "没有更多数据了");
		JsonObject o = new JsonObject();
		o.addProperty("totalCount", all.size());
		o.add("data", GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
		return o;
	}

	private static String manifestVersion() throws IOException {
		File f = new File("src/main/AndroidManifest.xml");
		Matcher m = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"")
				.matcher(f.isFile() ? new String(Files.readAllBytes(f.toPath()), "utf-8") : "");
		if (!m.find())
			throw new Fail(500, "无法读取版本信息");
		return m.group(1);
	}
}
