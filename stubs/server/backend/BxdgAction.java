// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** bxdgAction: a house's repair requests and their ratings. */
public class BxdgAction {
	static void register(BackendServer s) {
		s.on("/bxdgAction!MobileListYz.action", BxdgAction::mobileListYz);
		s.on("/bxdgAction!MobileSetDeleteFlag.action", BxdgAction::mobileSetDeleteFlag);
		s.on("/bxdgAction!MobileSave.action", BxdgAction::mobileSave);
		s.on("/bxdgAction!mobileGetDg.action", BxdgAction::mobileGetDg);
		s.on("/bxdgAction!MobileBxpf.action", BxdgAction::mobileBxpf);
	}

	/** GET plotbh, housebh, pageindex: the house's requests not deleted, newest first. */
	static Object mobileListYz(Request r) throws Exception {
		return Page.of(r, "select id, rb, bh, rqzd, status from bxdg where plotbh=? and housebh=? and flagdel='否'"
				+ " order by rqzd desc, id desc", r.get("plotbh"), r.get("housebh"));
	}

	/** GET id: the request leaves the house's list; the reply is not read. */
	static Object mobileSetDeleteFlag(Request r) throws Exception {
		return r.db.update("update bxdg set flagdel='是' where id=?", Integer.valueOf(r.get("id"))) > 0 ? "true" : "false";
	}

	/** POST plotbh, housebh, loginbh, rb, bxinfo: files a request; the reply is the text shown to the user. */
	static Object mobileSave(Request r) throws Exception {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		int next = r.db.count("select count(*) n from bxdg") + 1;
		r.db.update("insert into bxdg (bh, plotbh, housebh, loginbh, rb, bxinfo, rqzd, status) values (?, ?, ?, ?, ?, ?, ?, '待处理')",
				String.format("B%03d", next), r.get("plotbh"), r.get("housebh"), r.get("loginbh"), r.get("rb"), r.get("bxinfo"), now);
		return "报修已提交，我们会尽快安排处理!";
	}

	/** POST bh: one request with its rating; "" when there is none. */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> dg = r.db.row("select id, bh, rb, status, rqzd, bxinfo, pfjg, pfinfo from bxdg where bh=? and flagdel='否'",
				r.get("bh"));
		return dg == null ? "" : dg;
	}

	/** POST pfinfo, pfjg, id: rates a request once; the reply is the text shown to the user. */
	static Object mobileBxpf(Request r) throws Exception {
		int n = r.db.update("update bxdg set pfjg=?, pfinfo=? where id=? and pfjg=''", r.get("pfjg"), r.get("pfinfo"),
				Integer.valueOf(r.get("id")));
		return n > 0 ? "评价成功，感谢您的评价!" : "该报修已评价!";
	}
}
