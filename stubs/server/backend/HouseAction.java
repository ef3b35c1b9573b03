package backend;

import java.time.LocalDate;

/** houseAction: what a house may do. */
public class HouseAction {
	static void register(BackendServer s) {
		s.on("/houseAction!MobileCheckRqegg.action", HouseAction::mobileCheckRqegg);
	}

	/** GET plotbh, housebh: "true" when no egg was smashed for this house today, else the refusal. */
	static Object mobileCheckRqegg(Request r) throws Exception {
		if (r.db.row("select id from goldegg where plotbh=? and housebh=? and rqza=?", r.get("plotbh"), r.get("housebh"),
				LocalDate.now().toString()) != null) {
			return "本房屋今天已砸过金蛋，请明天再来!";
		}
		return "true";
	}
}
