// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** zfbuyAction: goods of the coin mall redeemed with coins. */
public class ZfbuyAction {
	static void register(BackendServer s) {
		s.on("/zfbuyAction!MobileSave.action", ZfbuyAction::mobileSave);
		s.on("/zfbuyAction!MobileList.action", ZfbuyAction::mobileList);
	}

	/**
	 * POST userbh, plotbh, housebh, wzbh, wzmc, sl, dj, je, sjname, sjphone, sjaddress: redeems sl of
	 * the goods at their price in coins, from the user's coins and the stock. {sSuccess, sMessage,
	 * sCredit (the coins left)}; too few coins or goods are refused.
	 */
	static Object mobileSave(Request r) throws Exception {
		Map<String, Object> user = r.db.row("select gold from mwuser where bh=?", r.get("userbh"));
		Map<String, Object> w = r.db.row("select mc, dj, kcsl from zfwz where bh=?", r.get("wzbh"));
		int sl = Integer.parseInt(r.get("sl"));
		int gold = user == null ? 0 : (Integer) user.get("gold");
		if (user == null || w == null || sl < 1) {
			return reply("false", "兑换的商品不存在", gold);
		}
		int je = sl * (Integer) w.get("dj");
		if ((Integer) w.get("kcsl") < sl) {
			return reply("false", "库存不足", gold);
		}
		if (gold < je) {
			return reply("false", "麦为币数量不够", gold);
		}
		r.db.update("update mwuser set gold=gold-? where bh=?", je, r.get("userbh"));
		r.db.update("update zfwz set kcsl=kcsl-?, buysl=buysl+? where bh=?", sl, sl, r.get("wzbh"));
		r.db.update("insert into zfbuy (userbh, plotbh, housebh, wzbh, wzmc, sl, dj, je, rqzd, sjname, sjphone, sjaddress)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", r.get("userbh"), r.get("plotbh"), r.get("housebh"), r.get("wzbh"),
				w.get("mc"), sl, w.get("dj"), je, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				r.get("sjname"), r.get("sjphone"), r.get("sjaddress"));
		r.db.update("update zfbuy set bh='ZF' || lpad(id, 6, '0') where bh is null");
		return reply("true", "兑换成功，商品将尽快发出", gold - je);
	}

	/** POST pageindex, userbh: a page of the user's redemptions, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, bh, wzbh, wzmc, cast(sl as varchar) sl, cast(dj as varchar) dj, cast(je as varchar) je, rqzd, rqkd,"
				+ " kdgs, kdbh, sjname, sjphone, sjaddress from zfbuy where userbh=? order by id desc", r.get("userbh"));
	}

	private static Map<String, Object> reply(String success, String message, int credit) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", success);
		out.put("sMessage", message);
		out.put("sCredit", String.valueOf(credit));
		return out;
	}
}
