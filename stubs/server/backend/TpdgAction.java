// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** tpdgAction: the houses' votes in a poll, one per house. */
public class TpdgAction {
	static void register(BackendServer s) {
		s.on("/tpdgAction!ajaxCheckTp.action", TpdgAction::ajaxCheckTp);
		s.on("/tpdgAction!ajaxTp.action", TpdgAction::ajaxTp);
	}

	/** POST plotbh, housebh, votebh: {Success: "true" when the house has voted}. */
	static Object ajaxCheckTp(Request r) throws Exception {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("Success", voted(r) ? "true" : "false");
		return out;
	}

	/** POST votebh, xzxm (the options, comma-separated), housebh, plotbh: {Success, Message}. */
	static Object ajaxTp(Request r) throws Exception {
		Map<String, Object> vote = r.db.row("select xzsl, rqend from vote where bh=? and plotbh=?", r.get("votebh"),
				r.get("plotbh"));
		String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		String message;
		if (vote == null) {
			message = "投票不存在!";
		} else if (today.compareTo((String) vote.get("rqend")) > 0) {
			message = "投票已结束!";
		} else if (voted(r)) {
			message = "您已经投过票啦!";
		} else if (r.get("xzxm").split(",").length != ((Number) vote.get("xzsl")).intValue()) {
			message = "请选择" + vote.get("xzsl") + "个项目";
		} else {
			r.db.update("insert into tpdg (votebh, plotbh, housebh, xzxm, rq) values (?, ?, ?, ?, ?)", r.get("votebh"),
					r.get("plotbh"), r.get("housebh"), r.get("xzxm"),
					LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			message = null;
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("Success", message == null ? "true" : "false");
		out.put("Message", message == null ? "投票成功，感谢您的参与!" : message);
		return out;
	}

	private static boolean voted(Request r) throws Exception {
		return r.db.row("select id from tpdg where votebh=? and plotbh=? and housebh=?", r.get("votebh"), r.get("plotbh"),
				r.get("housebh")) != null;
	}
}
