// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;

/** zgdoorAction: the Zhiguo door keys of a house and temporary passwords for their doors. */
public class ZgdoorAction {
	static void register(BackendServer s) {
		s.on("/zgdoorAction!MobileList.action", ZgdoorAction::mobileList);
		s.on("/zgdoorAction!GetTmpPwd.action", ZgdoorAction::getTmpPwd);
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

	/** GET plotbh, doorbh (userbh, housebh): a password for the plot's door for today, "" for no such door. */
	static Object getTmpPwd(Request r) throws Exception {
		if (r.db.row("select id from zgdoor where plotbh=? and doorbh=?", r.get("plotbh"), r.get("doorbh")) == null) {
			return "";
		}
		return tmpPwd(r.db, r.get("userbh"), r.get("plotbh"), r.get("doorbh"), "");
	}

	private static final SecureRandom random = new SecureRandom();

	/** Issues a new 6-digit password for the doors (and floors) for today and keeps it in tmppwd. */
	static String tmpPwd(Db db, String userbh, String plotbh, String doors, String floor) throws Exception {
		String pwd = String.format("%06d", random.nextInt(1000000));
		db.update("insert into tmppwd (userbh, plotbh, doorid, floor, rq, pwd) values (?, ?, ?, ?, ?, ?)", userbh, plotbh, doors,
				floor, LocalDate.now().toString(), pwd);
		return pwd;
	}
}
