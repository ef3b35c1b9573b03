// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** wzrbAction: a seller's goods categories. */
public class WzrbAction {
	static void register(BackendServer s) {
		s.on("/wzrbAction!MobileList.action", WzrbAction::mobileList);
	}

	/** POST sellerbh, parent ("" = top level): [{id, mc, vsh, icon, adbh}] in the seller's order. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, mc, vsh, icon, adbh from wzrb where sellerbh=? and parent=? order by vsh, id",
				r.get("sellerbh"), r.get("parent"));
	}
}
