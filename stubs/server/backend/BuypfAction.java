// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** buypfAction: buyers' reviews of goods. */
public class BuypfAction {
	static void register(BackendServer s) {
		s.on("/buypfAction!MobileList.action", BuypfAction::mobileList);
	}

	/** GET wzbh: the product's reviews, newest first. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, rq, buyer, info, pfjg from buypf where wzbh=? order by rq desc", r.get("wzbh"));
	}
}
