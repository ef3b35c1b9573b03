// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** mddoorAction: the Miaodou (妙兜) door keys of a house. */
public class MddoorAction {
	static void register(BackendServer s) {
		s.on("/mddoorAction!MobileList.action", MddoorAction::mobileList);
	}

	/** GET plotbh, housebh: the keys of the plot's gates and the house's unit, [{id, building, unit, pid, rqend, lockname, community, keyid}]. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select d.id, d.building, d.unit, d.pid, d.rqend, d.lockname, d.community, d.keyid from mddoor d"
				+ " join house h on h.plotbh=d.plotbh and h.bh=? where d.plotbh=?"
				+ " and (d.building='' or d.building=h.building and d.unit=h.unit) order by d.id", r.get("housebh"), r.get("plotbh"));
	}
}
