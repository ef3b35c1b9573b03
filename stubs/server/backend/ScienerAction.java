// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** scienerAction: the TTLock (科技侠) locks of a house's own door. */
public class ScienerAction {
	static void register(BackendServer s) {
		s.on("/scienerAction!mobileListLockByHouse.action", ScienerAction::mobileListLockByHouse);
		s.on("/scienerAction!mobileLockInit.action", ScienerAction::mobileLockInit);
	}

	/** POST loginbh, plotbh, housebh: [{lockAlias, lockId, keyId, lockData, lockMac}] for one who lives there. */
	static Object mobileListLockByHouse(Request r) throws Exception {
		return r.db.query("select s.lockalias \"lockAlias\", s.id \"lockId\", s.id \"keyId\", s.lockdata \"lockData\","
				+ " s.lockmac \"lockMac\" from sciener s join userhouse u on u.plotbh=s.plotbh and u.housebh=s.housebh"
				+ " and u.userbh=? and u.status='正常' where s.plotbh=? and s.housebh=? order by s.id", r.get("loginbh"),
				r.get("plotbh"), r.get("housebh"));
	}

	/** POST loginbh, lockdata ("address,secret"), lockalias, plotbh, housebh: registers a lock just initialised. */
	static Object mobileLockInit(Request r) throws Exception {
		String data = r.get("lockdata");
		r.db.update("insert into sciener (plotbh, housebh, lockalias, lockdata, lockmac) values (?, ?, ?, ?, ?)", r.get("plotbh"),
				r.get("housebh"), r.get("lockalias"), data, data.split(",")[0]);
		return "true";
	}
}
