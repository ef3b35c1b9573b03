// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** sailwzAction: the goods on sale. */
public class SailwzAction {
	static void register(BackendServer s) {
		s.on("/sailwzAction!MobileGetWzda.action", SailwzAction::mobileGetWzda);
		s.on("/sailwzAction!MobileUpdate.action", SailwzAction::mobileUpdate);
	}

	/**
	 * GET wzbh: one product with its seller, prices as "0.00" text and its photos as paths under
	 * /sailwzfj/(seller)/ ("" = none); the group price and size only for a group-buy product.
	 */
	static Object mobileGetWzda(Request r) throws Exception {
		Map<String, Object> w = r.db.row("select w.*, s.mc sellermc from sailwz w left join seller s on s.bh=w.sellerbh"
				+ " where w.bh=?", r.get("wzbh"));
		if (w == null) {
			return "";
		}
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : new String[] { "sellerbh", "sellermc", "sx_1", "sx_2", "mc", "gg", "dw", "bz", "xstg" }) {
			out.put(k, w.get(k) == null ? "" : w.get(k));
		}
		out.put("buysls", String.valueOf(w.get("buysl")));
		out.put("yfs", money(w.get("yf")));
		out.put("sls", String.valueOf(w.get("sl")));
		out.put("djs", money(w.get("dj")));
		out.put("yjs", money(w.get("yj")));
		if ("是".equals(w.get("xstg"))) {
			out.put("tgdjs", money(w.get("tgdj")));
			out.put("tgrs", String.valueOf(w.get("tgrs")));
		}
		for (String k : new String[] { "photo", "fzphoto1", "fzphoto2", "fzphoto3", "fzphoto4" }) {
			String f = (String) w.get(k);
			out.put(k + "File", f.isEmpty() ? "" : "/sailwzfj/" + w.get("sellerbh") + "/" + f);
		}
		return out;
	}

	/**
	 * POST goods = [{bh, sl, sx_1, sx_2}] (a cart): each item as it is on sale now {bh, sellermc,
	 * mc, gg, dw, sx_1, sx_2, djs ("" = no price), sls, photo, qsje, yfje, onsail}; goods no longer
	 * sold come back with onsail "否".
	 */
	static Object mobileUpdate(Request r) throws Exception {
		JSONArray goods = JSON.parseArray(r.get("goods"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = 0; i < goods.size(); i++) {
			JSONObject g = goods.getJSONObject(i);
			Map<String, Object> w = r.db.row("select w.mc, w.gg, w.dw, coalesce(cast(w.dj as varchar), '') djs, w.photo, w.onsail,"
					+ " s.mc sellermc, cast(s.qsje as varchar) qsje, cast(s.yfje as varchar) yfje"
					+ " from sailwz w join seller s on s.bh=w.sellerbh where w.bh=?", g.getString("bh"));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("bh", g.getString("bh"));
			item.put("sx_1", g.getString("sx_1"));
			item.put("sx_2", g.getString("sx_2"));
			item.put("sls", g.getString("sl"));
			for (String k : new String[] { "sellermc", "mc", "gg", "dw", "djs", "photo", "qsje", "yfje" }) {
				item.put(k, w == null ? "" : w.get(k));
			}
			item.put("onsail", w == null ? "否" : w.get("onsail"));
			out.add(item);
		}
		return out;
	}

	private static String money(Object v) {
		return ((BigDecimal) v).setScale(2).toPlainString();
	}
}
