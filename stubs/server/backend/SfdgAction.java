// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** sfdgAction: a house's property bills. */
public class SfdgAction {
	static void register(BackendServer s) {
		s.on("/sfdgAction!MobileListYz.action", SfdgAction::mobileListYz);
		s.on("/sfdgAction!MobileSetDeleteFlag.action", SfdgAction::mobileSetDeleteFlag);
	}

	/** GET plotbh, housebh, pageindex: a page of the house's bills the resident has not deleted, newest first. */
	static Object mobileListYz(Request r) throws Exception {
		return Page.of(r, "select id, bh, sfrb, rqzd, manjz, cast(je as varchar) jes, housebh khbh, rqstart, rqend, sl sls, dj djs,"
				+ " mz mzs, ysdbh from sfdg where plotbh=? and housebh=? and flagdel='' order by rqzd desc, id desc",
				r.get("plotbh"), r.get("housebh"));
	}

	/** GET id: the resident deletes the bill from the list. The app reads no answer. */
	static Object mobileSetDeleteFlag(Request r) throws Exception {
		r.db.update("update sfdg set flagdel='是' where id=?", r.get("id"));
		return "";
	}
}
