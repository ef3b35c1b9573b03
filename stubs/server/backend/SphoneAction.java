// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** sphoneAction: temporary passwords for video-intercom (全视通) doors. */
public class SphoneAction {
	static void register(BackendServer s) {
		s.on("/sphoneAction!GetTmpPwd.action", SphoneAction::getTmpPwd);
		s.on("/sphoneAction!GetTmpPwdV2.action", SphoneAction::getTmpPwd);
	}

	/** GET doorId (the doors' localdirectory, comma separated) (userbh, plotbh, housebh): a password for today, "" for no known door. */
	static Object getTmpPwd(Request r) throws Exception {
		String doors = r.get("doorId"), plotbh = "";
		for (String door : doors.split(",")) {
			java.util.Map<String, Object> d = r.db.row("select plotbh from spdoor where localdirectory=?", door);
			if (d == null) {
				return "";
			}
			plotbh = (String) d.get("plotbh");
		}
		return ZgdoorAction.tmpPwd(r.db, r.get("userbh"), plotbh, doors, "");
	}
}
