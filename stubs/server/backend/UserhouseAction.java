// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** userhouseAction: who lives in which house, and each resident's one-key door. */
public class UserhouseAction {
	static void register(BackendServer s) {
		s.on("/userhouseAction!mobileQuick.action", UserhouseAction::mobileQuick);
		s.on("/userhouseAction!MobileList.action", UserhouseAction::mobileList);
		s.on("/userhouseAction!MobileListByHouse.action", UserhouseAction::mobileListByHouse);
	}

	/**
	 * POST userbh, plotbh, housebh, keyrb (无, 大门, 单元门, 房门, 电梯): the door the one-key button
	 * opens. "true" when the user is an approved resident of that house, else "false".
	 */
	static Object mobileQuick(Request r) throws Exception {
		if (r.db.row("select id from userhouse where userbh=? and plotbh=? and housebh=? and rqsp<>''", r.get("userbh"),
				r.get("plotbh"), r.get("housebh")) == null) {
			return "false";
		}
		r.db.update("update mwuser set quickkeyrb=? where bh=?", r.get("keyrb"), r.get("userbh"));
		return "true";
	}

	/** POST userbh: the user's houses [{id, plotbh, plotmc, housebh, alias, rb, status, rqsp}]. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select u.id, u.plotbh, coalesce(p.mc, '') plotmc, u.housebh, coalesce(h.alias, '') alias, u.rb, u.status, u.rqsp"
				+ " from userhouse u left join plot p on p.bh=u.plotbh left join house h on h.plotbh=u.plotbh and h.bh=u.housebh"
				+ " where u.userbh=? order by u.id", r.get("userbh"));
	}

	/** POST plotbh, housebh: the house's residents [{id, userbh, rb, qysphone, photoFile, rqsp, status, username}]. */
	static Object mobileListByHouse(Request r) throws Exception {
		return r.db.query("select u.id, u.userbh, u.rb, u.qysphone, coalesce(m.photo, '') \"photoFile\", u.rqsp, u.status,"
				+ " coalesce(m.name, '') username from userhouse u left join mwuser m on m.bh=u.userbh"
				+ " where u.plotbh=? and u.housebh=? order by u.id", r.get("plotbh"), r.get("housebh"));
	}
}
