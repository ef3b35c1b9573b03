// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** zfsqAction: a user's requests to exchange coins for cash. */
public class ZfsqAction {
	static void register(BackendServer s) {
		s.on("/zfsqAction!MobileList.action", ZfsqAction::mobileList);
		s.on("/zfsqAction!MobileSave.action", ZfsqAction::mobileSave);
		s.on("/zfsqAction!MobileDelete.action", ZfsqAction::mobileDelete);
	}

	/** GET loginbh: the user's requests, newest first. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, bh, plotbh, userbh yzbh, rqzd, cast(credit as varchar) credit, cast(je as varchar) jes, fkzh, fkrb,"
				+ " rqsp, rqfk from zfsq where userbh=? order by id desc", r.get("loginbh"));
	}

	/**
	 * POST bh (the user), credit, je, fkzh, fkrb, id ("" = new): a new request takes its coins from
	 * the user at once; an existing one not yet approved changes its account. {sSuccess, sMessage}.
	 */
	static Object mobileSave(Request r) throws Exception {
		if (!r.get("id").isEmpty()) {
			if (r.db.update("update zfsq set fkzh=?, fkrb=? where id=? and userbh=? and rqsp=''", r.get("fkzh"), r.get("fkrb"),
					r.get("id"), r.get("bh")) == 0) {
				return reply("false", "已审核的申请不能修改");
			}
			return reply("true", "兑换申请修改成功");
		}
		Map<String, Object> user = r.db.row("select gold, plotbh from mwuser where bh=?", r.get("bh"));
		int credit = Integer.parseInt(r.get("credit"));
		if (user == null || (Integer) user.get("gold") < credit) {
			return reply("false", "麦为币数量不够");
		}
		r.db.update("update mwuser set gold=gold-? where bh=?", credit, r.get("bh"));
		r.db.update("insert into zfsq (userbh, plotbh, rqzd, credit, je, fkrb, fkzh) values (?, ?, ?, ?, ?, ?, ?)", r.get("bh"),
				user.get("plotbh"), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), credit,
				new BigDecimal(r.get("je")), r.get("fkrb"), r.get("fkzh"));
		r.db.update("update zfsq set bh='SQ' || lpad(id, 6, '0') where bh is null");
		return reply("true", "兑换申请已提交，审核后付款到您的帐号");
	}

	/** GET id: withdraws a request not yet approved and gives its coins back. {sSuccess}. */
	static Object mobileDelete(Request r) throws Exception {
		Map<String, Object> q = r.db.row("select userbh, credit from zfsq where id=? and rqsp=''", r.get("id"));
		if (q == null) {
			return reply("false", "已审核的申请不能删除");
		}
		r.db.update("delete from zfsq where id=?", r.get("id"));
		r.db.update("update mwuser set gold=gold+? where bh=?", q.get("credit"), q.get("userbh"));
		return reply("true", "");
	}

	private static Map<String, Object> reply(String success, String message) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", success);
		out.put("sMessage", message);
		return out;
	}
}
