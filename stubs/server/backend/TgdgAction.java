// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** tgdgAction: group buys of goods. */
public class TgdgAction {
	static void register(BackendServer s) {
		s.on("/tgdgAction!MobileList.action", TgdgAction::mobileList);
		s.on("/tgdgAction!MobileCheckTg.action", TgdgAction::mobileCheckTg);
		s.on("/tgdgAction!MobileCheckTgfk.action", TgdgAction::mobileCheckTgfk);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * GET wzbh, pageindex: the product's open groups, the oldest first [{bh, rqstart, rqend, tgrs,
	 * bmrs (joined), xyrs (still wanted), loginbh, loginmc (the starter)}].
	 */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select t.bh, t.rqstart, t.rqend, cast(t.tgrs as varchar) tgrs, cast(count(m.id) as varchar) bmrs,"
				+ " cast(t.tgrs-count(m.id) as varchar) xyrs, t.loginbh, u.mc loginmc from tgdg t join mwuser u on u.bh=t.loginbh"
				+ " left join tgmx m on m.tgdbh=t.bh where t.wzbh=? and t.status='进行' and t.rqend>?"
				+ " group by t.id, t.bh, t.rqstart, t.rqend, t.tgrs, t.loginbh, u.mc order by t.id", r.get("wzbh"), now());
	}

	/** POST tgdbh, loginbh: whether this user may join the group {sSuccess, sMessage}. */
	static Object mobileCheckTg(Request r) throws Exception {
		Map<String, Object> t = r.db.row("select t.status, t.rqend, t.tgrs, (select count(*) from tgmx m where m.tgdbh=t.bh) bmrs"
				+ " from tgdg t where t.bh=?", r.get("tgdbh"));
		if (t == null || !"进行".equals(t.get("status")) || ((String) t.get("rqend")).compareTo(now()) <= 0) {
			return reply("false", "该团已结束，请选择其他团");
		}
		if (((Number) t.get("bmrs")).intValue() >= ((Number) t.get("tgrs")).intValue()) {
			return reply("false", "该团人数已满");
		}
		if (r.db.row("select id from tgmx where tgdbh=? and loginbh=?", r.get("tgdbh"), r.get("loginbh")) != null) {
			return reply("false", "您已参加该团");
		}
		return reply("true", "");
	}

	/** POST tgdbh, loginbh: whether the group-buy order may still be paid (the group is open) {sSuccess, sMessage}. */
	static Object mobileCheckTgfk(Request r) throws Exception {
		Map<String, Object> t = r.db.row("select status, rqend from tgdg where bh=?", r.get("tgdbh"));
		if (t == null || "失败".equals(t.get("status")) || ((String) t.get("rqend")).compareTo(now()) <= 0) {
			return reply("false", "该团已结束，不能支付");
		}
		return reply("true", "");
	}

	/**
	 * The buyer starts a group for the product (tgdgbh "") or joins one; returns the group's bh.
	 * A group that reaches its size succeeds.
	 */
	static String join(Db db, String tgdgbh, String wzbh, String loginbh) throws Exception {
		if (tgdgbh.isEmpty()) {
			tgdgbh = "T" + String.format("%04d", db.count("select count(*) n from tgdg") + 1);
			Map<String, Object> w = db.row("select tgrs from sailwz where bh=?", wzbh);
			db.update("insert into tgdg (bh, wzbh, loginbh, rqstart, rqend, tgrs) values (?, ?, ?, ?, ?, ?)", tgdgbh, wzbh, loginbh,
					now(), LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), w.get("tgrs"));
		}
		db.update("insert into tgmx (tgdbh, loginbh) values (?, ?)", tgdgbh, loginbh);
		db.update("update tgdg set status='成功' where bh=? and tgrs<=(select count(*) from tgmx where tgdbh=?)", tgdgbh, tgdgbh);
		return tgdgbh;
	}

	private static Map<String, Object> reply(String success, String message) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", success);
		out.put("sMessage", message);
		return out;
	}
}
