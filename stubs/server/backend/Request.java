// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * One call from the app: its parameters from the query string, a form-urlencoded body (UTF-8)
 * and a multipart body (text parts as parameters, file parts as bytes), and the database.
 */
public class Request {
	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	public final Db db;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	Request(HttpExchange ex, Db db) throws IOException {
		this.db = db;
		form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.toLowerCase().startsWith("multipart/")) {
			multipart(body, type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.ISO_8859_1), charset(type));
		}
	}

	/** The parameter's value, "" when the app did not send it. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/**
	 * The app's own WHERE fragment (parameter "sql", e.g. " where mc like '%x%'"), spaced so that
	 * a handler appends it as sent: {@code "select ... from plot" + r.sql() + "order by bh"}.
	 */
	public String sql() {
		return " " + get("sql") + " ";
	}

	/** The bytes of an uploaded file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	private void form(String text, Charset cs) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
		}
	}

	// Works on the body as ISO-8859-1 text, so each char is one byte and parts keep their bytes.
	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String data = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
			Matcher name = NAME.matcher(head);
			if (!name.find()) {
				continue;
			}
			if (FILENAME.matcher(head).find()) {
				files.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), charset(head)));
			}
		}
	}

	private static Charset charset(String header) {
		Matcher m = CHARSET.matcher(header);
		return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
	}
}
