package backend;

/** wzrbAction: goods categories of a seller. */
public class WzrbAction {
	static void register(BackendServer s) {
		s.on("/wzrbAction!MobileList.action", WzrbAction::mobileList);
	}

	/** POST sellerbh, parent ("" = the main categories): [{id, mc}]. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, mc from wzrb where sellerbh=? and parent=? order by id", r.get("sellerbh"), r.get("parent"));
	}
}
