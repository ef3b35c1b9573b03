// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** plotAction: the residential plots. */
public class PlotAction {
	static void register(BackendServer s) {
		s.on("/plotAction!mobileListV2.action", PlotAction::mobileListV2);
	}

	/** POST pageindex, sql (the app's WHERE fragment over mc, province, city, area): a page of plots {bh, mc, keyrb, qysmart, sfrz}. */
	static Object mobileListV2(Request r) throws Exception {
		return Page.of(r, "select bh, mc, keyrb, qysmart, sfrz from plot" + r.sql() + "order by bh");
	}
}
