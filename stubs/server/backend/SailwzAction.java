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
		s.on("/sailwzAction!MobileList.action", SailwzAction::mobileList);
		s.on("/sailwzAction!MobileGetWzfz.action", SailwzAction::mobileGetWzfz);
	}

	/**
	 * POST sql (the app's WHERE fragment over rb, subrb, sellerbh, mc), pageindex, sortdj and
	 * sortsl (价格▲/▼, 销量▲/▼), xsqg (否 or the flash-sale session) and sqxd (是 = community
	 * goods only): a page of the goods on sale {iTotalPage, iCurrentPage, aaData}.
	 */
	static Object mobileList(Request r) throws Exception {
		String order = " order by " + ("价格▼".equals(r.get("sortdj")) ? "dj desc" : "dj") + ", "
				+ ("销量▼".equals(r.get("sortsl")) ? "buysl desc" : "buysl") + ", id";
		String xsqg = r.get("xsqg").isEmpty() ? "否" : r.get("xsqg");
		return Page.of(r, "select * from (select w.id, w.bh, w.sellerbh, s.mc sellermc, w.mc, w.gg, w.dw, w.dj, w.buysl,"
				+ " cast(w.dj as varchar) djs, cast(w.yj as varchar) yjs, cast(w.sl as varchar) sls, cast(w.buysl as varchar) buysls,"
				+ " w.bz, w.sx_1, w.sx_2, w.xstg, w.rb, w.subrb,"
				+ " case when w.photo='' then '' else '/sailwzfj/' || w.sellerbh || '/s' || w.photo end \"photosFile\""
				+ " from sailwz w join seller s on s.bh=w.sellerbh where w.onsail='是' and (?='否' or w.xsqg=?) and (?<>'是' or w.sqxd='是')) v"
				+ r.sql() + order, xsqg, xsqg, r.get("sqxd"));
	}

	/**
	 * GET wzbh: the product's variants {sx1: [{mc}], sx2: [{mc}], wzfz: [{sx_1, sx_2, djs, tgdjs,
	 * sls}]} ("" when it has none).
	 */
	static Object mobileGetWzfz(Request r) throws Exception {
		List<Map<String, Object>> wzfz = r.db.query("select sx_1, sx_2, cast(dj as varchar) djs, cast(tgdj as varchar) tgdjs,"
				+ " cast(sl as varchar) sls from wzfz where wzbh=? order by id", r.get("wzbh"));
		if (wzfz.isEmpty()) {
			return "";
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sx1", r.db.query("select sx_1 mc from wzfz where wzbh=? group by sx_1 order by min(id)", r.get("wzbh")));
		out.put("sx2", r.db.query("select sx_2 mc from wzfz where wzbh=? and sx_2<>'' group by sx_2 order by min(id)", r.get("wzbh")));
		out.put("wzfz", wzfz);
		return out;
	}

	/** The price of a product or its variant now ("" when it has none), the group price when tgdg is "是". */
	static String price(Db db, String wzbh, String sx1, String sx2, String tgdg) throws Exception {
		String col = "是".equals(tgdg) ? "tgdj" : "dj";
		Map<String, Object> v = db.row("select cast(" + col + " as varchar) p from wzfz where wzbh=? and sx_1=? and sx_2=?", wzbh, sx1, sx2);
		if (v == null) {
			v = db.row("select coalesce(cast(" + col + " as varchar), '') p from sailwz where bh=?", wzbh);
		}
		return v == null ? "" : (String) v.get("p");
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
	 * POST goods = [{bh, sl, sx_1, sx_2}] (a cart), tgdg: each item as it is on sale now {bh,
	 * sellermc, mc, gg, dw, sx_1, sx_2, djs ("" = no price; the variant's, the group price when
	 * tgdg is "是"), sls, photo, qsje, yfje, onsail}; goods no longer sold come back with onsail "否".
	 */
	static Object mobileUpdate(Request r) throws Exception {
		JSONArray goods = JSON.parseArray(r.get("goods"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = 0; i < goods.size(); i++) {
			JSONObject g = goods.getJSONObject(i);
			Map<String, Object> w = r.db.row("select w.mc, w.gg, w.dw, w.photo, w.onsail,"
					+ " s.mc sellermc, cast(s.qsje as varchar) qsje, cast(s.yfje as varchar) yfje"
					+ " from sailwz w join seller s on s.bh=w.sellerbh where w.bh=?", g.getString("bh"));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("bh", g.getString("bh"));
			item.put("sx_1", g.getString("sx_1"));
			item.put("sx_2", g.getString("sx_2"));
			item.put("sls", g.getString("sl"));
			for (String k : new String[] { "sellermc", "mc", "gg", "dw", "photo", "qsje", "yfje" }) {
				item.put(k, w == null ? "" : w.get(k));
			}
			item.put("djs", price(r.db, g.getString("bh"), g.getString("sx_1"), g.getString("sx_2"), r.get("tgdg")));
			item.put("onsail", w == null ? "否" : w.get("onsail"));
			out.add(item);
		}
		return out;
	}

	private static String money(Object v) {
		return ((BigDecimal) v).setScale(2).toPlainString();
	}
}
