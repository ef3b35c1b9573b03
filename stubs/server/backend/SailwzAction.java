package backend;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/** sailwzAction: the goods on sale. */
public class SailwzAction {
	static void register(BackendServer s) {
		s.on("/sailwzAction!MobileGetWzda.action", SailwzAction::mobileGetWzda);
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

	private static String money(Object v) {
		return ((BigDecimal) v).setScale(2).toPlainString();
	}
}
