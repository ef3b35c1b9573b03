// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** mailAction: parcels the property office holds for a house. */
public class MailAction {
	static void register(BackendServer s) {
		s.on("/mailAction!MobileListYz.action", MailAction::mobileListYz);
		s.on("/mailAction!MobileYbqj.action", MailAction::mobileYbqj);
		s.on("/mailAction!MobileSetDeleteFlag.action", MailAction::mobileSetDeleteFlag);
	}

	/** GET plotbh, housebh, pageindex: the house's parcels not deleted, newest first. */
	static Object mobileListYz(Request r) throws Exception {
		return Page.of(r, "select id, bh, rb, jsxm, serial, fjdz, kddw, rqzd, manqj, rqqj from mail"
				+ " where plotbh=? and housebh=? and flagdel='否' order by rqzd desc, id desc", r.get("plotbh"), r.get("housebh"));
	}

	/** GET id, housebh: the house picked the parcel up (now); the reply is not read. */
	static Object mobileYbqj(Request r) throws Exception {
		int n = r.db.update("update mail set rqqj=?, manqj=? where id=? and housebh=? and rqqj=''",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), r.get("housebh"),
				Integer.valueOf(r.get("id")), r.get("housebh"));
		return n > 0 ? "true" : "false";
	}

	/** GET id: the parcel leaves the house's list; the reply is not read. */
	static Object mobileSetDeleteFlag(Request r) throws Exception {
		return r.db.update("update mail set flagdel='是' where id=?", Integer.valueOf(r.get("id"))) > 0 ? "true" : "false";
	}
}
