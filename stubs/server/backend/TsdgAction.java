// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.Map;

/** tsdgAction: a house's complaints. */
public class TsdgAction {
	static void register(BackendServer s) {
		s.on("/tsdgAction!MobileListYz.action", TsdgAction::mobileListYz);
		s.on("/tsdgAction!mobileGetDg.action", TsdgAction::mobileGetDg);
		s.on("/tsdgAction!MobileSetDeleteFlag.action", TsdgAction::mobileSetDeleteFlag);
		s.on("/tsdgAction!MobileSave.action", TsdgAction::mobileSave);
	}

	/** GET plotbh, housebh, pageindex: a page of the house's complaints not deleted, newest first. */
	static Object mobileListYz(Request r) throws Exception {
		return Page.of(r, "select id, bh, tsinfo, mancl, mansl, rqzd, status from tsdg where plotbh=? and housebh=? and flagdel=''"
				+ " order by rqzd desc, id desc", r.get("plotbh"), r.get("housebh"));
	}

	/** POST bh: one complaint with its photo as a path under /tsdgfj/ ("" = none); "" for none. */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> t = r.db.row("select id, bh, status, rqzd, tsinfo, fj, rqsl, mansl, slbz, mancl, fkdbh from tsdg where bh=?",
				r.get("bh"));
		if (t == null) {
			return "";
		}
		t.put("fjFile", ((String) t.get("fj")).isEmpty() ? "" : "/tsdgfj/" + t.get("fj"));
		return t;
	}

	/** GET id: the resident deletes the complaint. The app reads no answer. */
	static Object mobileSetDeleteFlag(Request r) throws Exception {
		r.db.update("update tsdg set flagdel='是' where id=?", r.get("id"));
		return "";
	}

	/** POST plotbh, housebh, loginbh, tsinfo: files a complaint, waiting to be accepted; the text shown. */
	static Object mobileSave(Request r) throws Exception {
		r.db.update("insert into tsdg (plotbh, housebh, loginbh, rqzd, tsinfo, status) values (?, ?, ?, ?, ?, '待受理')", r.get("plotbh"),
				r.get("housebh"), r.get("loginbh"), LocalDate.now().toString(), r.get("tsinfo"));
		r.db.update("update tsdg set bh='TS' || lpad(id, 4, '0') where bh is null");
		return "投诉已提交，物业会尽快处理!";
	}
}
