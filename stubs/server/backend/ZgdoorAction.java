// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** zgdoorAction: the Zhiguo door keys of a house. */
public class ZgdoorAction {
	static void register(BackendServer s) {
		s.on("/zgdoorAction!MobileList.action", ZgdoorAction::mobileList);
	}

	/**
	 * GET plotbh, housebh: the keys of the plot's gates and of the house's unit door, [{id,
	 * building, unit, lockname, devsn, devmac, devtype, ekey, rqend, doorbh, rssi}].
	 */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select d.id, d.building, d.unit, d.lockname, d.devsn, d.devmac, d.devtype, d.ekey, d.rqend,"
				+ " d.doorbh, d.rssi from zgdoor d join house h on h.plotbh=d.plotbh and h.bh=?"
				+ " where d.plotbh=? and (d.building='' or d.building=h.building and d.unit=h.unit) order by d.id",
				r.get("housebh"), r.get("plotbh"));
	}
}
