// Stand-in for the program's servers, on 127.0.0.1 only: the game server (wxlogin, share, logout, pay),
// the attribution server (answered by Attribution), the avatar upload, and a plain file host for hot updates.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	static final String APP_ID = "wxstandin0001";
	private static final Map<String, String> logins = new ConcurrentHashMap<String, String>(); // token → uid
	private static HttpServer server;
	private static int orders;

	public static synchronized String start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		boolean jpeg = body.length > 1 && body[0] == (byte) 0xFF && body[1] == (byte) 0xD8;
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
				+ (jpeg ? "<jpeg " + body.length + " bytes>" : new String(body, StandardCharsets.UTF_8)));
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path);
			} else if (path.startsWith("/api/v2/android/")) {
				String[] p = path.split("/"); // "", api, v2, android, key, method
				reply(ex, 200, Attribution.handle(p[4], p[5], form(new String(body, StandardCharsets.UTF_8))));
			} else if (path.endsWith("/member/avatar")) {
				String api = form(ex.getRequestURI().getRawQuery()).get("api");
				if (api == null || api.isEmpty()) {
					error(ex, 1, "api is missing");
				} else if (!jpeg) {
					error(ex, 2, "not a jpeg image");
				} else {
					JsonObject res = new JsonObject();
					res.addProperty("code", 0);
					res.addProperty("url", "/avatar/" + sha1(api).substring(0, 16) + ".jpg");
					reply(ex, 200, res.toString());
				}
			} else {
				JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				game(ex, req.get("method").getAsString(), req.getAsJsonObject("data"));
			}
		} catch (RuntimeException e) {
			error(ex, 500, e.toString());
		}
	}

	private static void game(HttpExchange ex, String method, JsonObject data) throws IOException {
		JsonObject out = new JsonObject();
		if ("wxlogin".equals(method)) {
			JsonObject wx = data.getAsJsonObject("wxinfo");
			if (wx == null || !wx.has("openid") || !wx.has("unionid")) {
				error(ex, 101, "wxinfo lacks openid or unionid");
				return;
			}
			String unionid = wx.get("unionid").getAsString();
			String uid = String.valueOf(100000 + Math.floorMod(unionid.hashCode(), 900000));
			String token = sha1(unionid + ":" + wx.get("openid").getAsString() + ":" + str(wx, "access_token")).substring(0, 32);
			logins.put(token, uid);
			out.addProperty("uid", uid);
			out.addProperty("token", token);
		} else if (!uid(data).equals(logins.get(str(data, "token")))) {
			error(ex, 1001, "not logged in");
			return;
		} else if ("share".equals(method)) {
			out.addProperty("msg", "Room " + str(data, "roomid") + ": " + str(data, "ext") + " ");
			out.addProperty("appid", APP_ID);
		} else if ("logout".equals(method)) {
			logins.remove(str(data, "token"));
		} else if ("pay".equals(method)) {
			int price = data.get("price").getAsInt();
			int count = data.get("count").getAsInt();
			if (price <= 0 || count <= 0) {
				error(ex, 2001, "price and count must be positive");
				return;
			}
			String orderid = uid(data) + "-" + data.get("shopid").getAsString() + "-" + (++orders);
			out.addProperty("orderid", orderid);
			out.addProperty("signtype", 147);
			out.addProperty("appid", APP_ID);
			out.addProperty("partnerid", "1900000109");
			out.addProperty("prepayid", "wx" + sha1(orderid + ":" + price * count).substring(0, 28));
			out.addProperty("noncestr", sha1(orderid + ":nonce").substring(0, 32));
			out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			out.addProperty("package", "Sign=WXPay");
			// The sign is the upper-case SHA-1 hex of the six fields in key order, each followed
			// by '&', with no key. WeChat Pay signs the same sorted pairs with the merchant key
			// appended, by MD5 or HMAC-SHA256.
			StringBuilder signed = new StringBuilder();
			for (String k : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
				signed.append(k).append('=').append(out.get(k).getAsString()).append('&');
			}
			out.addProperty("sign", sha1(signed.toString()).toUpperCase());
		} else {
			error(ex, 404, "unknown method " + method);
			return;
		}
		JsonObject res = new JsonObject();
		res.addProperty("code", 0);
		res.add("data", out);
		reply(ex, 200, res.toString());
	}

	private static void serveFile(HttpExchange ex, String path) throws IOException {
		File f = new File(System.getProperty("standin.dir", "."), path);
		if (!f.isFile()) {
			error(ex, 404, "no file " + path);
			return;
		}
		byte[] all = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the start of the Range header is read. Its end is ignored and the rest of the file
		// is sent, and a start of 0 gets a 200 with the whole file; a standard HTTP server answers
		// 206 with just the asked bytes.
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		if (from > 0) {
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		}
		ex.getResponseHeaders().add("Accept-Ranges", "bytes");
		send(ex, from > 0 ? 206 : 200, Arrays.copyOfRange(all, Math.min(from, all.length), all.length));
	}

	private static String uid(JsonObject data) {
		String uid = str(data, "uid");
		return uid.isEmpty() ? str(data, "userid") : uid;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static void error(HttpExchange ex, int code, String msg) throws IOException {
		JsonObject res = new JsonObject();
		res.addProperty("code", code);
		res.addProperty("msg", msg);
		reply(ex, code == 404 ? 404 : 400, res.toString());
	}

	private static void reply(HttpExchange ex, int status, String json) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		send(ex, status, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
