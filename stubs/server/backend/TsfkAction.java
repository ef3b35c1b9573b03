// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** tsfkAction: the property's feedback on complaints. */
public class TsfkAction {
	static void register(BackendServer s) {
		s.on("/tsfkAction!MobileGetFkdg.action", TsfkAction::mobileGetFkdg);
	}

	/** GET bh: one feedback {rq, fkdw, fkinfo}; "" for none. */
	static Object mobileGetFkdg(Request r) throws Exception {
		Map<String, Object> f = r.db.row("select rq, fkdw, fkinfo from tsfk where bh=?", r.get("bh"));
		return f == null ? "" : f;
	}
}
