// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** posterAction: the posters of a plot's shop home. */
public class PosterAction {
	static void register(BackendServer s) {
		s.on("/posterAction!MobileList.action", PosterAction::mobileList);
	}

	/** GET plotbh: [{id, urlrb, url, fjbig, photo, photoFile}], photoFile the picture's path. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, urlrb, url, fjbig, photo, '/posterfj/' || photo as \"photoFile\" from poster"
				+ " where plotbh=? order by vsh, id", r.get("plotbh"));
	}
}
