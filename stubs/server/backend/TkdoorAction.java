// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** tkdoorAction: the Zhiguo lift keys of a house and temporary passwords for a lift. */
public class TkdoorAction {
	static void register(BackendServer s) {
		s.on("/tkdoorAction!MobileList.action", TkdoorAction::mobileList);
		s.on("/tkdoorAction!GetTmpPwd.action", TkdoorAction::getTmpPwd);
	}

	/** GET plotbh, housebh: [{id, building, unit, dtbh, devsn, devmac, devtype, ekey, doorbh, floor, rqend}]. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, building, unit, dtbh, devsn, devmac, devtype, ekey, doorbh, floor, rqend from tkdoor"
				+ " where plotbh=? and housebh=? order by id", r.get("plotbh"), r.get("housebh"));
	}

	/** GET plotbh, doorbh, floor (housebh, userbh): a password for the lift to those floors for today, "" for no such lift. */
	static Object getTmpPwd(Request r) throws Exception {
		if (r.db.row("select id from tkdoor where plotbh=? and doorbh=?", r.get("plotbh"), r.get("doorbh")) == null) {
			return "";
		}
		return ZgdoorAction.tmpPwd(r.db, r.get("userbh"), r.get("plotbh"), r.get("doorbh"), r.get("floor"));
	}
}
