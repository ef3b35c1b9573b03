// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.List;
import java.util.Map;

/** voteAction: a plot's polls and their options. */
public class VoteAction {
	static void register(BackendServer s) {
		s.on("/voteAction!MobileList.action", VoteAction::mobileList);
		s.on("/voteAction!mobileGetDg.action", VoteAction::mobileGetDg);
	}

	/** GET loginrb, plotbh, pageindex: the plot's polls, newest first. */
	static Object mobileList(Request r) throws Exception {
		return Page.of(r, "select id, bh, title, rqzd, rqend from vote where plotbh=? order by rqzd desc, id desc",
				r.get("plotbh"));
	}

	/**
	 * POST bh: the poll with its options xm_1..xm_20 (each with xm_N_photo and its path
	 * xm_N_photoFile under votefj/) and attachments fj_1..fj_3 (fj_NFile); "" = none. Paths have
	 * no leading "/" (the app puts one).
	 */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> vote = r.db.row("select id, title, status, rqend, info, xzsl, fj_1, fj_2, fj_3 from vote where bh=?",
				r.get("bh"));
		if (vote == null) {
			return "";
		}
		for (int i = 1; i <= 20; i++) {
			vote.put("xm_" + i, "");
			vote.put("xm_" + i + "_photo", "");
			vote.put("xm_" + i + "_photoFile", "");
		}
		List<Map<String, Object>> items = r.db.query("select xh, xm, photo from voteitem where votebh=? order by xh", r.get("bh"));
		for (Map<String, Object> item : items) {
			String n = "xm_" + item.get("xh");
			String photo = (String) item.get("photo");
			vote.put(n, item.get("xm"));
			vote.put(n + "_photo", photo);
			vote.put(n + "_photoFile", photo.isEmpty() ? "" : "votefj/" + photo);
		}
		for (int i = 1; i <= 3; i++) {
			String fj = (String) vote.get("fj_" + i);
			vote.put("fj_" + i + "File", fj.isEmpty() ? "" : "votefj/" + fj);
		}
		return vote;
	}
}
