// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.Map;

/** goldeggAction: smashing one of the gold eggs a user was given, which wins the voucher inside it. */
public class GoldeggAction {
	static void register(BackendServer s) {
		s.on("/goldeggAction!MobileYzegg.action", GoldeggAction::mobileYzegg);
	}

	/**
	 * GET plotbh, housebh, loginbh: the user's oldest waiting egg is smashed for this house today;
	 * its voucher with the seller's contact, or "noegg" when none is left.
	 */
	static Object mobileYzegg(Request r) throws Exception {
		Map<String, Object> egg = r.db.row("select * from goldegg where loginbh=? and rqza='' order by id", r.get("loginbh"));
		if (egg == null) {
			return "noegg";
		}
		r.db.update("update goldegg set plotbh=?, housebh=?, rqza=? where id=?", r.get("plotbh"), r.get("housebh"),
				LocalDate.now().toString(), egg.get("id"));
		return r.db.row("select g.rb, s.mc sellermc, g.cardbh, g.mc, s.phone, s.address from goldegg g"
				+ " left join seller s on s.bh=g.sellerbh where g.id=?", egg.get("id"));
	}

	/** "是" when the user has an egg still to smash (the login's sHaveGoldEgg). */
	static String haveEgg(Db db, Object loginbh) throws Exception {
		return db.row("select id from goldegg where loginbh=? and rqza=''", loginbh) != null ? "是" : "否";
	}
}
