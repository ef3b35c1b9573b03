// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.Map;

/**
 * posterAction: the posters of a plot's shop home. The coins an ad tap pays
 * (mwuserAction/houseAction!MobilePayGold) are counted here too.
 */
public class PosterAction {
	static void register(BackendServer s) {
		s.on("/posterAction!MobileList.action", PosterAction::mobileList);
		s.on("/mwuserAction!MobilePayGold.action", PosterAction::mobilePayGold);
		s.on("/houseAction!MobilePayGold.action", PosterAction::mobilePayGold);
	}

	/** GET plotbh: [{id, urlrb, url, fjbig, photo, photoFile}], photoFile the picture's path. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, urlrb, url, fjbig, photo, '/posterfj/' || photo as \"photoFile\" from poster"
				+ " where plotbh=? order by vsh, id", r.get("plotbh"));
	}

	/**
	 * GET dgbh (the ad's bh), loginbh, and plotbh from the house screens: pays the ad's coins to
	 * the user and answers their number, 0 when the service's rule (sysset.adpaygoldrb: '2' once per
	 * ad, '3' once a day, else every tap) has already paid them, or the ad pays none or is another
	 * plot's.
	 */
	static Object mobilePayGold(Request r) throws Exception {
		Map<String, Object> ad = r.db.row("select plotbh, gold from ad where bh=?", r.get("dgbh"));
		if (ad == null || ((Number) ad.get("gold")).intValue() <= 0
				|| !r.get("plotbh").isEmpty() && !r.get("plotbh").equals(ad.get("plotbh"))
				|| r.db.row("select bh from mwuser where bh=?", r.get("loginbh")) == null) {
			return "0";
		}
		String rule = (String) r.db.row("select adpaygoldrb from sysset").get("adpaygoldrb");
		String today = LocalDate.now().toString();
		if (rule.equals("2") && r.db.row("select id from adpay where dgbh=? and loginbh=?", r.get("dgbh"), r.get("loginbh")) != null
				|| rule.equals("3") && r.db.row("select id from adpay where dgbh=? and loginbh=? and rq=?", r.get("dgbh"),
						r.get("loginbh"), today) != null) {
			return "0";
		}
		int gold = ((Number) ad.get("gold")).intValue();
		r.db.update("insert into adpay (dgbh, loginbh, rq) values (?, ?, ?)", r.get("dgbh"), r.get("loginbh"), today);
		r.db.update("update mwuser set gold=gold+? where bh=?", gold, r.get("loginbh"));
		return String.valueOf(gold);
	}
}
