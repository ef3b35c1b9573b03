// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** sqhdAction: a plot's community activities. */
public class SqhdAction {
	static void register(BackendServer s) {
		s.on("/sqhdAction!MobileList.action", SqhdAction::mobileList);
		s.on("/sqhdAction!mobileGetDg.action", SqhdAction::mobileGetDg);
	}

	/** plotbh, pageindex: the plot's activities, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, bh, title, info, rqzd, rq, address from sqhd where plotbh=? order by rqzd desc, id desc",
				r.get("plotbh"));
	}

	/** POST bh: one activity; "" when there is none. */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> hd = r.db.row("select id, title, rqzd, rq, address, info from sqhd where bh=?", r.get("bh"));
		return hd == null ? "" : hd;
	}
}
