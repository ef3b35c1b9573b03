// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;
import java.util.UUID;

/** The video intercom's access: POST uuid, username; 200 with a token for a known account, else 403. */
public class SipphoneAction {
	static void register(BackendServer s) {
		s.on("/sipphone/accessToken", SipphoneAction::accessToken);
	}

	static Object accessToken(Request r) throws Exception {
		if (r.get("uuid").isEmpty() || r.db.row("select bh from mwuser where bh=?", r.get("username")) == null) {
			return 403;
		}
		return Map.of("accessToken", UUID.randomUUID().toString());
	}
}
