// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** sqhdAction: a plot's community activities. */
public class SqhdAction {
	static void register(BackendServer s) {
		s.on("/sqhdAction!MobileList.action", SqhdAction::mobileList);
	}

	/** plotbh, pageindex: the plot's activities, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, bh, title, info, rqzd, rq, address from sqhd where plotbh=? order by rqzd desc, id desc",
				r.get("plotbh"));
	}
}
