// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/** mwuserAction: registration (with an SMS code), password reset, and an account's data, coins and face. */
public class MwuserAction {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer s) {
		s.on("/mwuserAction!MobileYzmV2.action", MwuserAction::mobileYzmV2);
		s.on("/mwuserAction!MobileRegister.action", MwuserAction::mobileRegister);
		s.on("/mwuserAction!MobileYzm.action", MwuserAction::mobileYzm);
		s.on("/mwuserAction!MobileInitKey.action", MwuserAction::mobileInitKey);
		s.on("/mwuserAction!MobileGetCredit.action", MwuserAction::mobileGetCredit);
		s.on("/mwuserAction!MobileSaveUser.action", MwuserAction::mobileSaveUser);
		s.on("/mwuserAction!MobileSave.action", MwuserAction::mobileSave);
		s.on("/mwuserAction!MobileFeature.action", MwuserAction::mobileFeature);
		s.on("/mwuserAction!mobileChangeV2.action", MwuserAction::mobileChangeV2);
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

	/**
	 * GET loginbh: the account's coins {sSuccess, sCredit}, with what a coin pays (sCreditToPayje)
	 * and the yuan that earn one (sPayToCredit).
	 */
	static Object mobileGetCredit(Request r) throws Exception {
		Map<String, Object> user = r.db.row("select gold from mwuser where bh=?", r.get("loginbh"));
		Map<String, Object> set = r.db.row("select credittopayje, paytocredit from sysset");
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", user == null ? "false" : "true");
		out.put("sCredit", user == null ? "0" : String.valueOf(user.get("gold")));
		out.put("sCreditToPayje", set.get("credittopayje"));
		out.put("sPayToCredit", set.get("paytocredit"));
		return out;
	}

	/** POST loginbh, mc, name, rb (房东/租客/""): the personal data. {sSuccess, sMessage}. */
	static Object mobileSaveUser(Request r) throws Exception {
		int n = r.db.update("update mwuser set mc=?, name=?, rb=? where bh=?", r.get("mc"), r.get("name"), r.get("rb"), r.get("loginbh"));
		return n == 1 ? reply("true", null, "个人资料保存成功", null) : reply("false", null, "帐号不存在", null);
	}

	/**
	 * POST multipart loginbh, plotbh, housebh, netmc, ezvizuserid/pwd, wlgwid/pwd, yunanid/pwd,
	 * sphone (是/否), smart, health: the account's settings and current house. "true", or "false"
	 * when the house does not exist.
	 */
	static Object mobileSave(Request r) throws Exception {
		String plot = r.get("plotbh"), house = r.get("housebh");
		if (r.db.row("select bh from house where plotbh=? and bh=?", plot, house) == null) {
			return "false";
		}
		if (r.db.update("update mwuser set mc=?, yunanid=?, yunanpwd=?, plotbh=?, housebh=? where bh=?", r.get("netmc"),
				r.get("yunanid"), r.get("yunanpwd"), plot, house, r.get("loginbh")) == 0) {
			return "false";
		}
		r.db.update("update house set ezvizuserid=?, ezvizuserpwd=?, wlgwid=?, wlgwpwd=? where plotbh=? and bh=?",
				r.get("ezvizuserid"), r.get("ezvizuserpwd"), r.get("wlgwid"), r.get("wlgwpwd"), plot, house);
		r.db.update("update userhouse set qysphone=? where userbh=? and plotbh=? and housebh=?", r.get("sphone"), r.get("loginbh"), plot, house);
		return "true";
	}

	/**
	 * POST multipart loginbh, upfileFileName, upfile (a JPEG): the account's face photo, kept as
	 * files/featurefj/<loginbh>.jpg and shown to the house's residents. "true" or "false".
	 */
	static Object mobileFeature(Request r) throws Exception {
		byte[] photo = r.file("upfile");
		String bh = r.get("loginbh");
		if (photo == null || photo.length == 0 || r.db.row("select bh from mwuser where bh=?", bh) == null) {
			return "false";
		}
		Path dir = Paths.get(BackendServer.class.getResource("files").toURI()).resolve("featurefj");
		Files.createDirectories(dir);
		Files.write(dir.resolve(bh + ".jpg"), photo);
		r.db.update("update mwuser set photo=? where bh=?", "/featurefj/" + bh + ".jpg", bh);
		return "true";
	}

	/**
	 * POST userbh, plotbh, housebh, userrb (the role there): makes a house the user is an approved
	 * resident of the account's current house. "true" or "false".
	 */
	static Object mobileChangeV2(Request r) throws Exception {
		String plot = r.get("plotbh"), house = r.get("housebh"), user = r.get("userbh");
		if (r.db.row("select id from userhouse where userbh=? and plotbh=? and housebh=? and rqsp<>''", user, plot, house) == null) {
			return "false";
		}
		r.db.update("update mwuser set plotbh=?, housebh=? where bh=?", plot, house, user);
		return "true";
	}

	/** A new 6-digit code for the phone, kept in yzm (no SMS is sent). */
	static String code(Db db, String phone) throws Exception {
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
