// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 with one handler per
 * {@code /xxxAction!Yyy.action} path, working on its own {@link Db}, and the static files of
 * files/ (register.txt, sysphoto/, adtffj/, ...). Unknown paths answer 404.
 */
public class BackendServer {
	private final HttpServer http;
	private final Db db;
	private final Path files;
	private final Map<String, Handler> handlers = new HashMap<>();

	private BackendServer(int port) throws Exception {
		db = new Db();
		files = Paths.get(BackendServer.class.getResource("files").toURI());
		// One line per action family; each family registers its handlers with on().
		LoginAction.register(this);
		EzvizAction.register(this);
		SipphoneAction.register(this);
		MwuserAction.register(this);
		ChgkeyAction.register(this);
		GoldeggAction.register(this);
		HouseAction.register(this);
		SailwzAction.register(this);
		BuypfAction.register(this);
		XgdgAction.register(this);
		TzggAction.register(this);
		SqhdAction.register(this);
		PlotyzsjmkdaAction.register(this);
		PosterAction.register(this);
		WzrbAction.register(this);
		ZgdoorAction.register(this);
		UserhouseAction.register(this);
		PlotAction.register(this);
		FeedbackAction.register(this);
		ShdzAction.register(this);
		XsdgAction.register(this);
		ZfwzAction.register(this);
		YzeggAction.register(this);
		YzbagAction.register(this);
		RedbagAction.register(this);
		YaoshibaoAction.register(this);
		MjrzAction.register(this);
		GarageAction.register(this);
		CwdaAction.register(this);
		YwcarAction.register(this);
		DictAction.register(this);
		SyszdAction.register(this);
		PersonAction.register(this);
		TkdoorAction.register(this);
		SpdoorAction.register(this);
		SphoneAction.register(this);
		MddoorAction.register(this);
		ZgsbAction.register(this);
		ScienerAction.register(this);
		SqhdbmAction.register(this);
		VoteAction.register(this);
		TpdgAction.register(this);
		TpjgAction.register(this);
		BmfwAction.register(this);
		MailAction.register(this);
		PhonebookAction.register(this);
		BxdgAction.register(this);
		TgdgAction.register(this);
		PayAction.register(this);
		XsmxAction.register(this);
		KdxxAction.register(this);
		SfdgAction.register(this);
		TsdgAction.register(this);
		TsfkAction.register(this);
		ZfbuyAction.register(this);
		ZfsqAction.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a stand-in with a fresh database; port 0 takes a free port (see getPort()). */
	public static BackendServer start(int port) throws Exception {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8186);
		System.out.println("Backend stand-in on http://127.0.0.1:" + s.getPort());
	}

	/** Registers the handler of one path, e.g. "/loginAction!MobileLoginYzV2.action". */
	public void on(String path, Handler h) {
		handlers.put(path, h);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public Db db() {
		return db;
	}

	public void stop() throws Exception {
		http.stop(0);
		db.close();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Handler h = handlers.get(path);
			if (h != null) {
				Object out = h.handle(new Request(ex, db));
				if (out instanceof Integer) {
					send(ex, (Integer) out, "text/plain", new byte[0]);
				} else if (out instanceof byte[]) {
					send(ex, 200, "application/octet-stream", (byte[]) out);
				} else if (out instanceof String) {
					send(ex, 200, "text/plain;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Path f = files.resolve(path.substring(1)).normalize();
			if (f.startsWith(files) && Files.isRegularFile(f)) {
				String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
				if (type != null && type.startsWith("text/")) {
					type += ";charset=UTF-8";
				}
				send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
			} else {
				send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
