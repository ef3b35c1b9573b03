package backend;

/** tzggAction: a plot's notices. */
public class TzggAction {
	static void register(BackendServer s) {
		s.on("/tzggAction!MobileList.action", TzggAction::mobileList);
	}

	/** loginrb, plotbh, pageindex: the plot's notices, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, bh, title, rqzd, flagzy, fbdw from tzgg where plotbh=? order by rqzd desc, id desc",
				r.get("plotbh"));
	}
}
