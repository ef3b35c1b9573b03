// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** zfwzAction: the coin mall's goods. */
public class ZfwzAction {
	static void register(BackendServer s) {
		s.on("/zfwzAction!MobileList.action", ZfwzAction::mobileList);
		s.on("/zfwzAction!MobileGetWzda.action", ZfwzAction::mobileGetWzda);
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

	/** GET wzbh: one of the goods, its photos as paths under /zfwzfj/ ("" = none); "" for no such goods. */
	static Object mobileGetWzda(Request r) throws Exception {
		Map<String, Object> w = r.db.row("select mc, gg, dw, cast(buysl as varchar) buysls, cast(kcsl as varchar) kcsls,"
				+ " cast(dj as varchar) dj, bz, photo, fzphoto1, fzphoto2, fzphoto3, fzphoto4 from zfwz where bh=?", r.get("wzbh"));
		if (w == null) {
			return "";
		}
		for (String k : new String[] { "photo", "fzphoto1", "fzphoto2", "fzphoto3", "fzphoto4" }) {
			w.put(k, ((String) w.get(k)).isEmpty() ? "" : "/zfwzfj/" + w.get(k));
		}
		return w;
	}
}
