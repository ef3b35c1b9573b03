// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Map;

/** personAction: the residents of a plot a poll names. */
public class PersonAction {
	static void register(BackendServer s) {
		s.on("/personAction!ajaxFind.action", PersonAction::ajaxFind);
	}

	/** POST plotbh, name: the person with photoFile the photo's path (no leading "/"); "" when none. */
	static Object ajaxFind(Request r) throws Exception {
		Map<String, Object> p = r.db.row("select housebh, sex, phone, education, political, born, hjdz, gzdw, bz, photo from person"
				+ " where plotbh=? and name=?", r.get("plotbh"), r.get("name"));
		if (p == null) {
			return "";
		}
		p.put("photoFile", ((String) p.get("photo")).isEmpty() ? "" : "votefj/" + p.get("photo"));
		return p;
	}
}
