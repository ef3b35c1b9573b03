// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * yaoshibaoAction and the lift-key SDK's server (/yaoshibao/...): the 钥匙宝 lift keys of the
 * houses a phone lives in, and the keys their owners grant to visitors' phones.
 */
public class YaoshibaoAction {
	// The SDK's settings AES_KEY_PLACEHOLDER and AES_IV_PLACEHOLDER as it has them unset.
	private static final String AES_KEY = "";
	private static final String AES_IV = "";

	// A key as the SDK reads it, from a ysbkey row joined with its house (h) and plot (p).
	private static final String KEY = "k.id, k.type, p.wyphone help_call, p.mc project_name, h.building build_num,"
			+ " h.unit unit_num, '' oneunit, h.floor floor_num, cast(p.bh as int) project_id, k.license,"
			+ " k.projectlicense project_license, k.floorstation floor_station";
	private static final String HOUSE = " join house h on h.plotbh=k.plotbh and h.bh=k.housebh join plot p on p.bh=k.plotbh";
	// The keys of the houses the phone lives in.
	private static final String OWNER = "select " + KEY + ", k.endtime end_time, k.setup, k.visitorgrant visitor_grant,"
			+ " k.sectionsetting section_setting, k.daygrants from ysbkey k" + HOUSE
			+ " join userhouse u on u.plotbh=k.plotbh and u.housebh=k.housebh and u.status='正常' where u.userbh=?";
	// The keys granted to (visitor keys) or by (kite keys) the phone.
	private static final String GRANTED = "select " + KEY + ", g.id, g.frommobile from_mobile, g.tomobile to_mobile,"
			+ " g.endtime end_time, g.remaintimes remain_times, g.enable from ysbgrant g join ysbkey k on k.id=g.keyid" + HOUSE
			+ " where g.%s=? order by g.id";

	static void register(BackendServer s) {
		s.on("/yaoshibaoAction!getAccessToken.action", YaoshibaoAction::getAccessToken);
		s.on("/yaoshibao/keys", r -> answer(r, YaoshibaoAction::keys));
		s.on("/yaoshibao/grant", r -> answer(r, YaoshibaoAction::grant));
	}

	/** GET mobile: a new SDK token for the account's phone (the whole body), "" for a phone with no account. */
	static Object getAccessToken(Request r) throws Exception {
		String mobile = r.get("mobile");
		if (r.db.row("select bh from mwuser where bh=?", mobile) == null) {
			return "";
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		r.db.update("merge into ysbtoken key (mobile) values (?, ?)", mobile, token);
		return token;
	}

	interface Call {
		Map<String, Object> answer(Db db, JSONObject q) throws Exception;
	}

	/**
	 * POST jiami_data (the encrypted JSON of mobile, token and the call's fields): the encrypted
	 * JSON answer, {"code": "-666"} for a token not issued to the phone.
	 */
	private static Object answer(Request r, Call call) throws Exception {
		JSONObject q = JSON.parseObject(new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(r.get("jiami_data"))),
				StandardCharsets.UTF_8));
		Map<String, Object> token = r.db.row("select token from ysbtoken where mobile=?", q.getString("mobile"));
		Map<String, Object> out = token == null || !token.get("token").equals(q.getString("token"))
				? code("-666") : call.answer(r.db, q);
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8)));
	}

	/** keys: the server's clock and the phone's keys, each owner key with the lifts of its unit. */
	static Map<String, Object> keys(Db db, JSONObject q) throws Exception {
		String mobile = q.getString("mobile");
		List<Map<String, Object>> owner = db.query(OWNER, mobile);
		for (Map<String, Object> key : owner) {
			key.remove("daygrants");
			key.put("lifts", db.query("select l.id, l.building build_num, l.unit unit_num, l.liftnum lift_num, l.license, l.section"
					+ " from ysblift l join ysbkey k on l.plotbh=k.plotbh" + HOUSE
					+ " where k.id=? and l.building=h.building and l.unit=h.unit order by l.id", key.get("id")));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("owner_keys", owner);
		data.put("visitor_keys", db.query(String.format(GRANTED, "tomobile"), mobile));
		data.put("kite_keys", db.query(String.format(GRANTED, "frommobile"), mobile));
		Map<String, Object> out = code("100");
		out.put("time", System.currentTimeMillis() / 1000);
		out.put("data", data);
		return out;
	}

	/**
	 * grant key_id, to_mobile: the owner key, for a day (at most to its own end), to another phone.
	 * -23 to oneself, -24 not a phone number, -22 not one of the phone's owner keys, -20 a key that
	 * may not be granted, -21 the key's grants of the day used up.
	 */
	static Map<String, Object> grant(Db db, JSONObject q) throws Exception {
		String mobile = q.getString("mobile"), to = q.getString("to_mobile");
		if (to.equals(mobile)) {
			return code("-23");
		}
		if (!to.matches("1\\d{10}")) {
			return code("-24");
		}
		Map<String, Object> key = db.row(OWNER + " and k.id=?", mobile, q.getIntValue("key_id"));
		if (key == null) {
			return code("-22");
		}
		if (!key.get("visitor_grant").equals(1)) {
			return code("-20");
		}
		String today = LocalDate.now().toString();
		if (db.count("select count(*) n from ysbgrant where keyid=? and rq=?", key.get("id"), today)
				>= (Integer) key.get("daygrants")) {
			return code("-21");
		}
		long end = Math.min((Long) key.get("end_time"), System.currentTimeMillis() / 1000 + 86400);
		db.update("insert into ysbgrant (keyid, frommobile, tomobile, rq, endtime) values (?, ?, ?, ?, ?)", key.get("id"), mobile, to,
				today, end);
		return code("100");
	}

	private static Map<String, Object> code(String code) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("code", code);
		return out;
	}

	// AES/CBC/PKCS5Padding; the key is the SHA-256 of AES_KEY, the IV AES_IV's first 16 bytes, zero-padded.
	private static byte[] crypt(int mode, byte[] in) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(AES_KEY.getBytes(StandardCharsets.UTF_8)), "AES"),
				new IvParameterSpec(Arrays.copyOf(AES_IV.getBytes(StandardCharsets.UTF_8), 16)));
		return c.doFinal(in);
	}
}
