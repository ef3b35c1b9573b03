// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** spdoorAction: the video-intercom (全视通) doors a resident may open, by phone or remotely. */
public class SpdoorAction {
	// The doors of the user's house: the plot's gates and its unit's doors.
	private static final String DOORS = " from spdoor d join house h on h.plotbh=d.plotbh and h.bh=?"
			+ " join userhouse u on u.plotbh=h.plotbh and u.housebh=h.bh and u.userbh=? and u.status='正常'"
			+ " where d.plotbh=? and (d.building='' or d.building=h.building and d.unit=h.unit)";

	static void register(BackendServer s) {
		s.on("/spdoorAction!MobileList.action", SpdoorAction::mobileList);
		s.on("/spdoorAction!OpenDoor.action", SpdoorAction::openDoor);
	}

	/**
	 * GET userbh, plotbh, housebh, flagyc ("1" = the doors opened remotely): [{localdirectory,
	 * devicename, devdigest, appdigest, macaddress, rqend}].
	 */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select d.localdirectory, d.devicename, d.devdigest, d.appdigest, d.macaddress, d.rqend" + DOORS
				+ (r.get("flagyc").equals("1") ? " and d.flagyc='1'" : "") + " order by d.id", r.get("housebh"), r.get("userbh"),
				r.get("plotbh"));
	}

	/** GET userbh, doorId (a localdirectory): "true" once a door the user may open remotely, unexpired, is opened. */
	static Object openDoor(Request r) throws Exception {
		String door = r.get("doorId");
		if (r.db.row("select d.id from spdoor d join house h on h.plotbh=d.plotbh join userhouse u on u.plotbh=h.plotbh"
				+ " and u.housebh=h.bh and u.userbh=? and u.status='正常' where d.localdirectory=? and d.flagyc='1'"
				+ " and (d.building='' or d.building=h.building and d.unit=h.unit) and d.rqend>=cast(current_date as varchar)",
				r.get("userbh"), door) == null) {
			return "false";
		}
		r.db.update("insert into spdooropen (userbh, doorid) values (?, ?)", r.get("userbh"), door);
		return "true";
	}
}
