// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** bmfwAction: the convenience services a plot lists. */
public class BmfwAction {
	static void register(BackendServer s) {
		s.on("/bmfwAction!MobileList.action", BmfwAction::mobileList);
	}

	/** GET plotbh, pageindex: the plot's services, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, title, info, rq, address, rqzd from bmfw where plotbh=? order by rqzd desc, id desc",
				r.get("plotbh"));
	}
}
