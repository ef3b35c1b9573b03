// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** plotyzsjmkdaAction: the modules a plot offers its residents. */
public class PlotyzsjmkdaAction {
	static void register(BackendServer s) {
		s.on("/plotyzsjmkdaAction!MobileListV2.action", PlotyzsjmkdaAction::mobileListV2);
	}

	/** GET plotbh: [{mc, url1, icon, adbh}] in the plot's order. */
	static Object mobileListV2(Request r) throws Exception {
		return r.db.query("select mc, url1, icon, adbh from plotyzsjmkda where plotbh=? order by vsh, id", r.get("plotbh"));
	}
}
