package backend;

import java.util.Map;

/** tzggAction: the property office's notices. */
public class TzggAction {
	static void register(BackendServer s) {
		s.on("/tzggAction!mobileGetDg.action", TzggAction::mobileGetDg);
	}

	/** POST bh: one notice with its attachment as a path under /tzggfj/ ("" = none). */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> tz = r.db.row("select id, title, rqzd, fbdw, info, fj from tzgg where bh=?", r.get("bh"));
		if (tz == null) {
			return "";
		}
		tz.put("fjFile", ((String) tz.get("fj")).isEmpty() ? "" : "/tzggfj/" + tz.get("fj"));
		return tz;
	}
}
