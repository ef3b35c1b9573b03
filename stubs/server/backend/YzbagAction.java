// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.Map;

/** yzbagAction: the red packets a user got. */
public class YzbagAction {
	static void register(BackendServer s) {
		s.on("/yzbagAction!MobileList.action", YzbagAction::mobileList);
		s.on("/yzbagAction!MobileGetBag.action", YzbagAction::mobileGetBag);
		s.on("/yzbagAction!MobileHistory.action", YzbagAction::mobileHistory);
	}

	/** GET loginbh, pageindex: a page of the user's red packets {id, sellermc, rqzd, rqcf, je}, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select b.id, s.mc sellermc, b.rqzd, b.rqcf, cast(b.je as varchar) je"
				+ " from yzbag b join seller s on s.bh=b.sellerbh where b.userbh=? order by b.rqzd desc", r.get("loginbh"));
	}

	/**
	 * GET id: one red packet {sellermc, je, photo, rqcf, redbh}. Opened for the first time (rqcf ""),
	 * it gives its coins to the user and is opened today; the answer still has rqcf "" so that the
	 * app adds the coins too, once.
	 */
	static Object mobileGetBag(Request r) throws Exception {
		Map<String, Object> b = r.db.row("select b.userbh, s.mc sellermc, case when b.rqcf='' then g.je else cast(b.je as int) end je,"
				+ " g.photo, b.rqcf, b.redbh from yzbag b join redbag g on g.bh=b.redbh join seller s on s.bh=b.sellerbh where b.id=?",
				r.get("id"));
		if (b == null) {
			return "";
		}
		if ("".equals(b.get("rqcf")) && r.db.update("update yzbag set rqcf=?, je=? where id=? and rqcf=''", LocalDate.now().toString(),
				b.get("je"), r.get("id")) == 1) {
			r.db.update("update mwuser set gold=gold+? where bh=?", b.get("je"), b.get("userbh"));
		}
		b.remove("userbh");
		return b;
	}

	/** GET redbh: who opened a packet of this red packet {id, rqzd (the day opened), user, je}, in that order. */
	static Object mobileHistory(Request r) throws Exception {
		return r.db.query("select b.id, b.rqcf rqzd, u.mc \"user\", cast(b.je as int) je from yzbag b join mwuser u on u.bh=b.userbh"
				+ " where b.redbh=? and b.rqcf<>'' order by b.rqcf, b.id", r.get("redbh"));
	}
}
