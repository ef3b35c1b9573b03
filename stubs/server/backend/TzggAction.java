// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** tzggAction: a plot's notices. */
public class TzggAction {
	static void register(BackendServer s) {
		s.on("/tzggAction!MobileList.action", TzggAction::mobileList);
		s.on("/tzggAction!mobileGetDg.action", TzggAction::mobileGetDg);
	}

	/** loginrb, plotbh, pageindex: the plot's notices, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, bh, title, rqzd, flagzy, fbdw from tzgg where plotbh=? order by rqzd desc, id desc",
				r.get("plotbh"));
	}

	/** POST bh: one notice with its attachment as a path under /tzggfj/ ("" = none). */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> tz = r.db.row("select id, title, rqzd, fbdw, info, fj from tzgg where bh=?", r.get("bh"));
		if (tz == null) {
			return "";
		}
		tz.put("fjFile", ((String) tz.get("fj")).isEmpty() ? "" : "/tzggfj/" + tz.get("fj"));
		return tz;
	}
}
