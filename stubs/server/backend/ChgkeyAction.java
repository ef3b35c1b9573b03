// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** chgkeyAction: a signed-in user changes the password. */
public class ChgkeyAction {
	static void register(BackendServer s) {
		s.on("/chgkeyAction!MobileChgKey.action", ChgkeyAction::mobileChgKey);
	}

	/** POST loginkey (the new password), loginbh, loginrb ("2" = a resident, the app's only kind). */
	static Object mobileChgKey(Request r) throws Exception {
		int n = r.db.update("update mwuser set passkey=? where bh=?", r.get("loginkey"), r.get("loginbh"));
		return n > 0 ? "true" : "false";
	}
}
