// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** yzbagAction: the red packets a user got. */
public class YzbagAction {
	static void register(BackendServer s) {
		s.on("/yzbagAction!MobileList.action", YzbagAction::mobileList);
	}

	/** GET loginbh, pageindex: a page of the user's red packets {id, sellermc, rqzd, rqcf, je}, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select b.id, s.mc sellermc, b.rqzd, b.rqcf, cast(b.je as varchar) je"
				+ " from yzbag b join seller s on s.bh=b.sellerbh where b.userbh=? order by b.rqzd desc", r.get("loginbh"));
	}
}
