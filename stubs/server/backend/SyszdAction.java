// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** syszdAction: each plot's own dictionaries. */
public class SyszdAction {
	static void register(BackendServer s) {
		s.on("/syszdAction!MobileListV2.action", SyszdAction::mobileListV2);
	}

	/** POST rb (the dictionary), find (part of a value, "" = all), plotbh: [{id, mc}] of that plot. */
	static Object mobileListV2(Request r) throws Exception {
		return r.db.query("select id, mc from syszd where plotbh=? and rb=? and mc like ? order by vsh, id", r.get("plotbh"),
				r.get("rb"), "%" + r.get("find") + "%");
	}
}
