// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** redbagAction: the red packet an opened door gives. */
public class RedbagAction {
	static void register(BackendServer s) {
		s.on("/redbagAction!MobilePay.action", RedbagAction::mobilePay);
	}

	/**
	 * GET plotbh, loginbh, housebh (after a door opened): {iPayGold, sId}. A plot whose opendoorgold
	 * is more than 0 gives the user a packet of that many coins from its seller, up to opendoorgoldcs
	 * packets a day: a new unopened yzbag row (sId its id) of the plot's red packet redbag 'KM'+plotbh.
	 * Otherwise iPayGold is 0 and sId "".
	 */
	static Object mobilePay(Request r) throws Exception {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("iPayGold", 0);
		out.put("sId", "");
		Map<String, Object> plot = r.db.row("select sellerbh, opendoorgold, opendoorgoldcs from plot where bh=?", r.get("plotbh"));
		int gold = plot == null ? 0 : number(plot.get("opendoorgold"));
		if (gold <= 0) {
			return out;
		}
		String redbh = "KM" + r.get("plotbh");
		LocalDateTime now = LocalDateTime.now();
		if (r.db.count("select count(*) n from yzbag where userbh=? and redbh=? and rqzd like ?", r.get("loginbh"), redbh,
				now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "%") >= number(plot.get("opendoorgoldcs"))) {
			return out;
		}
		r.db.update("merge into redbag (bh, sellerbh, je) key (bh) values (?, ?, ?)", redbh, plot.get("sellerbh"), gold);
		Object id = r.db.row("select id from final table (insert into yzbag (userbh, sellerbh, rqzd, redbh) values (?, ?, ?, ?))",
				r.get("loginbh"), plot.get("sellerbh"), now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), redbh).get("id");
		out.put("iPayGold", gold);
		out.put("sId", String.valueOf(id));
		return out;
	}

	private static int number(Object s) {
		return s == null || "".equals(s) ? 0 : Integer.parseInt(s.toString());
	}
}
