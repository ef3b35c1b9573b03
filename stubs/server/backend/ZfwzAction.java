// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** zfwzAction: the coin mall's goods. */
public class ZfwzAction {
	static void register(BackendServer s) {
		s.on("/zfwzAction!MobileList.action", ZfwzAction::mobileList);
	}

	/**
	 * POST sql (the app's WHERE fragment over rb, subrb, mc), pageindex, sortdj and sortsl
	 * (价格▲/▼, 销量▲/▼): a page of the goods, sorted by price and sales as asked.
	 */
	static Object mobileList(Request r) throws Exception {
		String order = " order by " + ("价格▼".equals(r.get("sortdj")) ? "dj desc" : "dj") + ", "
				+ ("销量▼".equals(r.get("sortsl")) ? "buysl desc" : "buysl") + ", id";
		return Page.of(r, "select id, bh, mc, rb, subrb, gg, dw, cast(dj as varchar) dj, photo,"
				+ " cast(buysl as varchar) buysls, cast(kcsl as varchar) kcsls, fzphoto1, fzphoto2, fzphoto3, fzphoto4,"
				+ " case when photo='' then '' else '/zfwzfj/s' || photo end \"photosFile\" from zfwz" + r.sql() + order);
	}
}
