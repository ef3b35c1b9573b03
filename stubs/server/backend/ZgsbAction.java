// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** zgsbAction: the Zhiguo (智果) locks of a house's own door. */
public class ZgsbAction {
	static void register(BackendServer s) {
		s.on("/zgsbAction!mobileListLockByHouse.action", ZgsbAction::mobileListLockByHouse);
	}

	/** POST loginbh, plotbh, housebh: [{dev_name, dev_sn, dev_mac, ekey, dev_type}] for one who lives there. */
	static Object mobileListLockByHouse(Request r) throws Exception {
		return r.db.query("select z.devname dev_name, z.devsn dev_sn, z.devmac dev_mac, z.ekey, z.devtype dev_type from zgsb z"
				+ " join userhouse u on u.plotbh=z.plotbh and u.housebh=z.housebh and u.userbh=? and u.status='正常'"
				+ " where z.plotbh=? and z.housebh=? order by z.id", r.get("loginbh"), r.get("plotbh"), r.get("housebh"));
	}
}
