// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

/** ywcarAction: visitors' car bookings of a house. */
public class YwcarAction {
	static void register(BackendServer s) {
		s.on("/ywcarAction!MobileListYz.action", YwcarAction::mobileListYz);
		s.on("/ywcarAction!MobileSaveYz.action", YwcarAction::mobileSaveYz);
		s.on("/ywcarAction!MobileSetDeleteFlag.action", YwcarAction::mobileSetDeleteFlag);
	}

	/** GET plotbh, housebh, pageindex: the house's bookings not deleted, newest first. */
	static Object mobileListYz(Request r) throws Exception {
		return Page.of(r, "select id, bh, mansp, fkname, fksex, cpzbh, fkrq, rqzd, rqsp from ywcar"
				+ " where plotbh=? and yzbh=? and deleteflag='' order by id desc", r.get("plotbh"), r.get("housebh"));
	}

	/** POST yzbh, cpzbh, plotbh, fkname, fksex, fkrq: a new booking, awaiting approval; answers the text the app shows. */
	static Object mobileSaveYz(Request r) throws Exception {
		Date now = new Date();
		r.db.update("insert into ywcar (bh, plotbh, yzbh, cpzbh, fkname, fksex, fkrq, rqzd) values (?, ?, ?, ?, ?, ?, ?, ?)",
				"Y" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now), r.get("plotbh"), r.get("yzbh"), r.get("cpzbh"),
				r.get("fkname"), r.get("fksex"), r.get("fkrq"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		return "预约成功,请等待物业审批!";
	}

	/** GET id: marks the booking deleted. */
	static Object mobileSetDeleteFlag(Request r) throws Exception {
		r.db.update("update ywcar set deleteflag='是' where id=?", r.get("id"));
		return "true";
	}
}
