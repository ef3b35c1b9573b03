// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** shdzAction: a user's delivery addresses. */
public class ShdzAction {
	static void register(BackendServer s) {
		s.on("/shdzAction!MobileList.action", ShdzAction::mobileList);
	}

	/** GET loginbh: [{id, province, city, area, address, name, phone, mrdz, photoz, photof}], the default first. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, province, city, area, address, name, phone, mrdz, photoz, photof from shdz"
				+ " where userbh=? order by mrdz desc, id", r.get("loginbh"));
	}
}
