// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** sqhdbmAction: the houses signed up for a community activity. */
public class SqhdbmAction {
	static void register(BackendServer s) {
		s.on("/sqhdbmAction!MobileCheckBm.action", SqhdbmAction::mobileCheckBm);
		s.on("/sqhdbmAction!MobileSave.action", SqhdbmAction::mobileSave);
	}

	/** GET plotbh, housebh, sqhdbh: "1" when the house is signed up, else "0". */
	static Object mobileCheckBm(Request r) throws Exception {
		return signedUp(r) ? "1" : "0";
	}

	/** POST bz, housebh, plotbh, sqhdbh: signs the house up once; the reply is the text shown to the user. */
	static Object mobileSave(Request r) throws Exception {
		if (r.db.row("select id from sqhd where bh=? and plotbh=?", r.get("sqhdbh"), r.get("plotbh")) == null) {
			return "活动不存在!";
		}
		if (signedUp(r)) {
			return "您已报名，请勿重复报名!";
		}
		r.db.update("insert into sqhdbm (sqhdbh, plotbh, housebh, bz, rq) values (?, ?, ?, ?, ?)", r.get("sqhdbh"),
				r.get("plotbh"), r.get("housebh"), r.get("bz"),
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		return "报名成功!";
	}

	private static boolean signedUp(Request r) throws Exception {
		return r.db.row("select id from sqhdbm where sqhdbh=? and plotbh=? and housebh=?", r.get("sqhdbh"), r.get("plotbh"),
				r.get("housebh")) != null;
	}
}
