// Stand-in for the smart-home gateways' camera server that the route library talks to (a server no registry serves).
package route;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the camera server of the smart-home gateways, reached through the route library
 * (com.talletro.routelibrary): an HTTPS server on 127.0.0.1 with the certificate of
 * route-server.p12 (route-server.crt is what the library's client trusts), answering from
 * cameras.json, each gateway by id with its password, its SIP account and its cameras:
 * <ul>
 * <li>POST /v3/server: {"status":1,"server":<this server>};</li>
 * <li>POST /user/login/aikan: the AES body the library sends (keyed by its OAUTH_APP_KEY header)
 * with gwID and password; header ErrorCode SUCCESS and {"retData":{suid,sdomain,auth,expires}}, or
 * ERROR_SYS_USERNAME_OR_PWD;</li>
 * <li>GET /v3/user/devices?auth=: {"status":1,"owned":[..],"shared":[..]} of the gateway that auth
 * was issued to, else {"status":0,"error_code":"-10"}.</li>
 * </ul>
 */
public class RouteServer {
	private final HttpsServer https;
	private final JSONObject gateways;
	private final Map<String, String> auths = new ConcurrentHashMap<>();

	private RouteServer(int port) throws Exception {
		gateways = JSON.parseObject(new String(RouteServer.class.getResourceAsStream("cameras.json").readAllBytes(),
				StandardCharsets.UTF_8));
		char[] pass = "route-server".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = RouteServer.class.getResourceAsStream("route-server.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/v3/server", x -> answer(x, null,
				new JSONObject().fluentPut("status", 1).fluentPut("server", "127.0.0.1:" + getPort())));
		https.createContext("/user/login/aikan", this::login);
		https.createContext("/v3/user/devices", this::devices);
		https.start();
	}

	/** Starts a server with the data file's gateways; port 0 takes a free port (see getPort()). */
	public static RouteServer start(int port) throws Exception {
		return new RouteServer(port);
	}

	public static void main(String[] args) throws Exception {
		RouteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 33443);
		System.out.println("Camera route server stand-in on https://127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return https.getAddress().getPort();
	}

	public void stop() {
		https.stop(0);
	}

	private void login(HttpExchange x) throws IOException {
		JSONObject given;
		try {
			byte[] key = Arrays.copyOf(x.getRequestHeaders().getFirst("OAUTH_APP_KEY").getBytes(StandardCharsets.UTF_8), 16);
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			given = JSON.parseObject(new String(aes.doFinal(Base64.getDecoder().decode(x.getRequestBody().readAllBytes())),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			answer(x, "ERROR_SYS_PARAM", null);
			return;
		}
		JSONObject gateway = gateways.getJSONObject(given.getString("gwID"));
		if (gateway == null || !gateway.getString("password").equals(given.getString("password"))) {
			answer(x, "ERROR_SYS_USERNAME_OR_PWD", null);
			return;
		}
		String auth = UUID.randomUUID().toString().replace("-", "");
		auths.put(auth, given.getString("gwID"));
		answer(x, "SUCCESS", new JSONObject().fluentPut("retData", new JSONObject()
				.fluentPut("suid", gateway.getString("suid")).fluentPut("sdomain", gateway.getString("sdomain"))
				.fluentPut("auth", auth).fluentPut("expires", System.currentTimeMillis() / 1000 + 86400)));
	}

	private void devices(HttpExchange x) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		for (String p : query == null ? new String[0] : query.split("&")) {
			int eq = p.indexOf('=');
			q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
		}
		String gwID = q.get("auth") == null ? null : auths.get(q.get("auth"));
		if (gwID == null) {
			answer(x, null, new JSONObject().fluentPut("status", 0).fluentPut("error_code", "-10"));
			return;
		}
		JSONObject gateway = gateways.getJSONObject(gwID);
		answer(x, null, new JSONObject().fluentPut("status", 1).fluentPut("owned", gateway.getJSONArray("owned"))
				.fluentPut("shared", gateway.getJSONArray("shared")));
	}

	/** 200 with the JSON body (none when null) and, when given, the ErrorCode header. */
	private static void answer(HttpExchange x, String errorCode, JSONObject body) throws IOException {
		x.getRequestBody().readAllBytes();
		byte[] b = body == null ? new byte[0] : body.toJSONString().getBytes(StandardCharsets.UTF_8);
		if (errorCode != null) {
			x.getResponseHeaders().set("ErrorCode", errorCode);
		}
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}
}
