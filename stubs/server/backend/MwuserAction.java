package backend;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/** mwuserAction: registration (with an SMS code) and password reset of an account. */
public class MwuserAction {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer s) {
		s.on("/mwuserAction!MobileYzmV2.action", MwuserAction::mobileYzmV2);
		s.on("/mwuserAction!MobileRegister.action", MwuserAction::mobileRegister);
		s.on("/mwuserAction!MobileYzm.action", MwuserAction::mobileYzm);
		s.on("/mwuserAction!MobileInitKey.action", MwuserAction::mobileInitKey);
	}

	/**
	 * POST phone, rb: the code for registering this phone, and the account it gets: the phone
	 * itself (rb "1") or a free 8-digit number (rb "2"). A phone already registered is refused.
	 */
	static Object mobileYzmV2(Request r) throws Exception {
		String phone = r.get("phone");
		if (r.db.row("select bh from mwuser where bh=? or phone=?", phone, phone) != null) {
			return reply("false", "", "该手机号已注册，如忘记密码请取回密码", phone);
		}
		String bh = "1".equals(r.get("rb")) ? phone : digits(8);
		while (r.db.row("select bh from mwuser where bh=?", bh) != null) {
			bh = digits(8);
		}
		return reply("true", code(r.db, phone), "", bh);
	}

	/** POST bh, passkey, mc, phone: "false" when the account is taken, else the new account. */
	static Object mobileRegister(Request r) throws Exception {
		if (r.db.row("select bh from mwuser where bh=?", r.get("bh")) != null) {
			return "false";
		}
		r.db.update("insert into mwuser (bh, passkey, mc, phone) values (?, ?, ?, ?)", r.get("bh"), r.get("passkey"),
				r.get("mc"), r.get("phone"));
		return "true";
	}

	/**
	 * POST bh, rb "2": the code for resetting the password, sent to the account's phone. bh is the
	 * account or its phone (RegyzmActivity hands on the phone it found registered).
	 */
	static Object mobileYzm(Request r) throws Exception {
		Map<String, Object> user = r.db.row("select phone from mwuser where bh=? or phone=?", r.get("bh"), r.get("bh"));
		if (user == null) {
			return reply("false", "", "帐号不存在", null);
		}
		return reply("true", code(r.db, (String) user.get("phone")), "", null);
	}

	/**
	 * POST loginbh (account or phone): the app has checked the code, so the password is reset to a
	 * new 6-digit one. A real server would send it by SMS; the stand-in sends none and shows it.
	 */
	static Object mobileInitKey(Request r) throws Exception {
		Map<String, Object> user = r.db.row("select bh from mwuser where bh=? or phone=?", r.get("loginbh"), r.get("loginbh"));
		if (user == null) {
			return reply("false", null, "帐号不存在", null);
		}
		String key = digits(6);
		r.db.update("update mwuser set passkey=? where bh=?", key, user.get("bh"));
		return reply("true", null, "帐号" + user.get("bh") + "的密码已重置为" + key + "，请登录后修改密码", null);
	}

	private static String code(Db db, String phone) throws Exception {
		String yzm = digits(6);
		db.update("insert into yzm (phone, yzm) values (?, ?)", phone, yzm);
		return yzm;
	}

	private static String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
		}
		return s.toString();
	}

	// {sSuccess, sYzm, sBh, sMessage}; sYzm and sBh only where given, as each caller reads them.
	private static Map<String, Object> reply(String success, String yzm, String message, String bh) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", success);
		if (yzm != null) {
			out.put("sYzm", yzm);
		}
		if (bh != null) {
			out.put("sBh", bh);
		}
		out.put("sMessage", message);
		return out;
	}
}
