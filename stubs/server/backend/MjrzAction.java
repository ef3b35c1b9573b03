// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** mjrzAction: the door-open log. */
public class MjrzAction {
	static void register(BackendServer s) {
		s.on("/mjrzAction!mobileListByUser.action", MjrzAction::mobileListByUser);
		s.on("/mjrzAction!mobileListByHouse.action", MjrzAction::mobileListByHouse);
		s.on("/mjrzAction!mobileListByPolice.action", MjrzAction::mobileListByPolice);
		s.on("/mjrzAction!mobileGetDg.action", MjrzAction::mobileGetDg);
		s.on("/mjrzAction!mobileSave.action", MjrzAction::mobileSave);
	}

	/** The log rows the condition picks, with the app's own WHERE fragment (sql), newest first. */
	private static Object list(Request r, String where, Object... args) throws Exception {
		return Page.of(r, "select id, username, rq, openfs, devmc, housebh from (select * from mjrz where " + where + ") t"
				+ r.sql() + "order by rq desc, id desc", args);
	}

	/** POST loginbh, pageindex, sql: the doors this user opened. */
	static Object mobileListByUser(Request r) throws Exception {
		return list(r, "loginbh=?", r.get("loginbh"));
	}

	/** POST plotbh, housebh, pageindex, sql: every opening by the house's people (a landlord's view). */
	static Object mobileListByHouse(Request r) throws Exception {
		return list(r, "plotbh=? and housebh=?", r.get("plotbh"), r.get("housebh"));
	}

	/** POST plotbh, pageindex, sql: every opening in the plot (the police's view). */
	static Object mobileListByPolice(Request r) throws Exception {
		return list(r, "plotbh=?", r.get("plotbh"));
	}

	/** POST id: one opening with its plot's name and its snapshot ("" = none). */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> m = r.db.row("select m.rq, m.username, m.openfs, p.mc plotmc, m.housebh, m.photo1 \"photo1File\", m.devrb"
				+ " from mjrz m left join plot p on p.bh=m.plotbh where m.id=?", r.get("id"));
		return m == null ? "" : m;
	}

	/** POST loginbh, loginname, devsn, devmc, plotbh, housebh, devrb, rb: logs an opening. */
	static Object mobileSave(Request r) throws Exception {
		Map<String, Object> user = r.db.row("select name from mwuser where bh=?", r.get("loginbh"));
		r.db.update("insert into mjrz (loginbh, username, plotbh, housebh, rq, openfs, devsn, devmc, devrb, rb) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				r.get("loginbh"), user == null ? r.get("loginname") : user.get("name"), r.get("plotbh"), r.get("housebh"),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "手机开门", r.get("devsn"), r.get("devmc"),
				r.get("devrb"), r.get("rb"));
		return "true";
	}
}
