// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** xgdgAction: rectification orders the property office issues to a house. */
public class XgdgAction {
	static void register(BackendServer s) {
		s.on("/xgdgAction!mobileGetDg.action", XgdgAction::mobileGetDg);
		s.on("/xgdgAction!mobileSlDg.action", XgdgAction::mobileSlDg);
		s.on("/xgdgAction!mobileListByOwner.action", XgdgAction::mobileListByOwner);
		s.on("/xgdgAction!mobileFkDg.action", XgdgAction::mobileFkDg);
	}

	/** POST bh: the order with its house's name and its photos as paths under /xgdgfj/ ("" = none); "" when gone. */
	static Object mobileGetDg(Request r) throws Exception {
		Map<String, Object> dg = r.db.row("select x.id, x.bh, x.rq, h.alias housemc, x.xginfo, x.rqsl, x.slinfo, x.rqfk,"
				+ " x.fkinfo, x.status, x.photo1, x.photo2 from xgdg x left join house h on h.plotbh=x.plotbh and h.bh=x.housebh"
				+ " where x.bh=?", r.get("bh"));
		if (dg == null) {
			return "";
		}
		dg.put("houseMc", dg.remove("housemc"));
		dg.put("photo1File", ((String) dg.get("photo1")).isEmpty() ? "" : "/xgdgfj/" + dg.get("photo1"));
		dg.put("photo2File", ((String) dg.get("photo2")).isEmpty() ? "" : "/xgdgfj/" + dg.get("photo2"));
		return dg;
	}

	/** POST id, loginbh, loginname, slinfo: the resident has seen the order; {sSuccess, sMessage}. */
	static Object mobileSlDg(Request r) throws Exception {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		int n = r.db.update("update xgdg set rqsl=?, slinfo=?, status='已查看，待处理' where id=?", now, r.get("slinfo"),
				Integer.valueOf(r.get("id")));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", n > 0 ? "true" : "false");
		out.put("sMessage", n > 0 ? "" : "整改单不存在");
		return out;
	}

	/** POST plotbh, housebh, pageindex, sql (the app's own WHERE fragment): the house's orders, newest first. */
	static Object mobileListByOwner(Request r) throws Exception {
		return Page.of(r, "select * from (select x.id, x.bh, x.rq, h.alias \"houseMc\", x.rqsl, x.rqfk, x.status from xgdg x"
				+ " left join house h on h.plotbh=x.plotbh and h.bh=x.housebh where x.plotbh=? and x.housebh=?) v" + r.sql()
				+ "order by rq desc, id desc", r.get("plotbh"), r.get("housebh"));
	}

	/** POST id, loginbh, loginname, fkinfo: the resident tells how the problem was handled; {sSuccess, sMessage}. */
	static Object mobileFkDg(Request r) throws Exception {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		int n = r.db.update("update xgdg set rqfk=?, fkinfo=?, status='已处理' where id=? and rqfk=''", now, r.get("fkinfo"),
				Integer.valueOf(r.get("id")));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", n > 0 ? "true" : "false");
		out.put("sMessage", n > 0 ? "处理情况已提交!" : "整改单不存在或已处理");
		return out;
	}
}
