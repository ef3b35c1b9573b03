// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** yzeggAction: the vouchers a user holds, from the gold eggs the user smashed. */
public class YzeggAction {
	static void register(BackendServer s) {
		s.on("/yzeggAction!MobileList.action", YzeggAction::mobileList);
	}

	/** GET loginbh, plotbh, housebh, rb ("1" 优惠券, "2" 礼品券), pageindex: a page of the user's vouchers of that kind. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select e.cardbh, e.mc, e.rqfb, e.rqsy, e.rqend, e.sellerbh, s.mc sellermc, s.phone,"
				+ " s.province || s.city || s.area || s.address address from goldegg e join seller s on s.bh=e.sellerbh"
				+ " where e.loginbh=? and e.rqza<>'' and e.rb=? order by e.id desc", r.get("loginbh"),
				"1".equals(r.get("rb")) ? "优惠券" : "礼品券");
	}
}
