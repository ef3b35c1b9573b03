// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** xsmxAction: the lines of shop orders. */
public class XsmxAction {
	static void register(BackendServer s) {
		s.on("/xsmxAction!MobileGetXsmx.action", XsmxAction::mobileGetXsmx);
	}

	/**
	 * GET id: one order line with its order's payment, shipping, receiver and refund state, as
	 * the order detail reads it; "" for no such line.
	 */
	static Object mobileGetXsmx(Request r) throws Exception {
		Map<String, Object> m = r.db.row("select m.wzmc, m.orderbh bh, m.gg, m.dw, cast(cast(m.je/m.sl as decimal(18,2)) as varchar) djs,"
				+ " cast(m.sl as varchar) sls, cast(m.je as varchar) jes, x.pay, x.rqzd, x.paytime, x.rqkd, m.rqjs, x.sjname, x.sjaddress,"
				+ " x.sjphone, m.tksqrq, m.tksqbz, m.tksprq, m.rqtk, x.rqsl, m.rqpf, x.flagend, x.kdgs, x.kdbh, m.photo, x.sellerbh"
				+ " from xsmx m join xsdg x on x.bh=m.orderbh where m.id=?", r.get("id"));
		return m == null ? "" : m;
	}
}
