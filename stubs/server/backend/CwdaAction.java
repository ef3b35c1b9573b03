// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** cwdaAction: the cars registered to a house. */
public class CwdaAction {
	static void register(BackendServer s) {
		s.on("/cwdaAction!MobileListYz.action", CwdaAction::mobileListYz);
	}

	/** GET plotbh, housebh: [{cpzbh, status}]. */
	static Object mobileListYz(Request r) throws Exception {
		return r.db.query("select cpzbh, status from cwda where plotbh=? and housebh=? order by id", r.get("plotbh"), r.get("housebh"));
	}
}
