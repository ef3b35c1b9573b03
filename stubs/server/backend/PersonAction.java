// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** personAction: the public profiles of a plot's people (e.g. vote candidates). */
public class PersonAction {
	static void register(BackendServer s) {
		s.on("/personAction!ajaxFind.action", PersonAction::ajaxFind);
	}

	/**
	 * POST plotbh, name: the person's profile {housebh, sex, phone, education, political, born,
	 * hjdz, gzdw, bz, photo, photoFile (relative, under personfj/)}; "" for none.
	 */
	static Object ajaxFind(Request r) throws Exception {
		Map<String, Object> p = r.db.row("select housebh, sex, phone, education, political, born, hjdz, gzdw, bz, photo from person"
				+ " where plotbh=? and name=?", r.get("plotbh"), r.get("name"));
		if (p == null) {
			return "";
		}
		p.put("photoFile", "".equals(p.get("photo")) ? "" : "personfj/" + p.get("photo"));
		return p;
	}
}
