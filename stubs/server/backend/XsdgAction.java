// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** xsdgAction: shop orders. */
public class XsdgAction {
	private static final String[] COUNTS = { "iDfk pay='否'", "iDsl pay='是' and rqsl='' and tksqrq=''", "iDjs rqsl<>'' and rqjs=''",
			"iDpf rqjs<>'' and rqpf=''", "iDtk tksqrq<>'' and rqtk=''" };

	static void register(BackendServer s) {
		s.on("/xsdgAction!MobileSqtk.action", XsdgAction::mobileSqtk);
		s.on("/xsdgAction!MobileListByBuyer.action", XsdgAction::mobileListByBuyer);
		s.on("/xsdgAction!MobileSave.action", XsdgAction::mobileSave);
		s.on("/xsdgAction!MobileDelete.action", XsdgAction::mobileDelete);
		s.on("/xsdgAction!MobileGoodJs.action", XsdgAction::mobileGoodJs);
		s.on("/xsdgAction!MobilePayCredit.action", XsdgAction::mobilePayCredit);
	}

	/**
	 * POST orders = [{sellerbh, bz, goods: [{wzbh, wzmc, gg, dw, sx_1, sx_2, sl, photo, ...}]}]
	 * (one per seller), buyer, buyermc, sjname, sjphone, sjaddress, plotbh, tgdg (是 = a group
	 * buy), tgdgbh ("" = start a group): one unpaid order per seller, priced from the goods on
	 * sale now, delivery free from the seller's qsje {sOrderBh (the orders' bh, comma-joined),
	 * sSuccess, sMessage}.
	 */
	static Object mobileSave(Request r) throws Exception {
		JSONArray orders = JSON.parseArray(r.get("orders"));
		if (r.get("sjname").isEmpty() || r.get("sjphone").isEmpty() || r.get("sjaddress").isEmpty()) {
			return saved("", "false", "收货人、电话和地址不能为空");
		}
		if (orders == null || orders.isEmpty() || r.db.row("select bh from mwuser where bh=?", r.get("buyer")) == null) {
			return saved("", "false", "订单没有商品");
		}
		String tgdg = r.get("tgdg"), tgdbh = "", status = "";
		if ("是".equals(tgdg)) {
			String wzbh = orders.getJSONObject(0).getJSONArray("goods").getJSONObject(0).getString("wzbh");
			tgdbh = TgdgAction.join(r.db, r.get("tgdgbh"), wzbh, r.get("buyer"));
			status = (String) r.db.row("select status from tgdg where bh=?", tgdbh).get("status");
			r.db.update("update xsdg set tgdstatus=? where tgdbh=?", status, tgdbh);
		}
		List<String> bhs = new ArrayList<>();
		for (int i = 0; i < orders.size(); i++) {
			JSONObject o = orders.getJSONObject(i);
			String bh = "D" + String.format("%04d", r.db.count("select coalesce(max(id), 0) n from xsdg") + 1);
			BigDecimal je = BigDecimal.ZERO;
			JSONArray goods = o.getJSONArray("goods");
			for (int j = 0; j < goods.size(); j++) {
				JSONObject g = goods.getJSONObject(j);
				BigDecimal dj = new BigDecimal(SailwzAction.price(r.db, g.getString("wzbh"), g.getString("sx_1"), g.getString("sx_2"), tgdg));
				BigDecimal mx = dj.multiply(new BigDecimal(g.getString("sl")));
				je = je.add(mx);
				r.db.update("insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sx_1, sx_2, dj, sl, je, photo) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						bh, g.getString("wzbh"), g.getString("wzmc"), g.getString("gg"), g.getString("dw"), g.getString("sx_1"),
						g.getString("sx_2"), dj, g.getIntValue("sl"), mx, g.getString("photo"));
			}
			Map<String, Object> seller = r.db.row("select qsje, yfje from seller where bh=?", o.getString("sellerbh"));
			BigDecimal yf = je.compareTo((BigDecimal) seller.get("qsje")) >= 0 ? BigDecimal.ZERO : (BigDecimal) seller.get("yfje");
			r.db.update("insert into xsdg (bh, buyerbh, buyermc, plotbh, sellerbh, rqzd, je, yf, amount, status, sjname, sjphone, sjaddress, bz,"
					+ " tgdbh, tgdstatus) values (?, ?, ?, ?, ?, ?, ?, ?, ?, '待付款', ?, ?, ?, ?, ?, ?)", bh, r.get("buyer"), r.get("buyermc"),
					r.get("plotbh"), o.getString("sellerbh"), TgdgAction.now(), je, yf, je.add(yf), r.get("sjname"), r.get("sjphone"),
					r.get("sjaddress"), o.getString("bz"), tgdbh, status);
			bhs.add(bh);
		}
		return saved(String.join(",", bhs), "true", "订单提交成功");
	}

	/** GET id: cancels (unpaid) or deletes an order of the list with its lines. */
	static Object mobileDelete(Request r) throws Exception {
		Map<String, Object> o = r.db.row("select bh from xsdg where id=?", r.get("id"));
		if (o != null) {
			r.db.update("delete from xsmx where orderbh=?", o.get("bh"));
			r.db.update("delete from xsdg where id=?", r.get("id"));
		}
		return "true";
	}

	/** GET id (an order line): the buyer has received it; the order is received once all its lines are. */
	static Object mobileGoodJs(Request r) throws Exception {
		String now = TgdgAction.now();
		r.db.update("update xsmx set rqjs=? where id=? and rqjs=''", now, r.get("id"));
		r.db.update("update xsdg set rqjs=?, status='已收货' where rqjs='' and bh=(select orderbh from xsmx where id=?)"
				+ " and not exists (select 1 from xsmx m where m.orderbh=xsdg.bh and m.rqjs='')", now, r.get("id"));
		return "true";
	}

	/** GET bh, paycredit, paycreditje: the buyer paid part of the order with coins, taken from the account. */
	static Object mobilePayCredit(Request r) throws Exception {
		int n = Integer.parseInt(r.get("paycredit"));
		if (r.db.update("update xsdg set paycredit=?, paycreditje=? where bh=? and paycredit=0", n, r.get("paycreditje"), r.get("bh")) == 1) {
			r.db.update("update mwuser set gold=gold-? where bh=(select buyerbh from xsdg where bh=?)", n, r.get("bh"));
		}
		return "true";
	}

	private static Map<String, Object> saved(String bh, String success, String message) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sOrderBh", bh);
		out.put("sSuccess", success);
		out.put("sMessage", message);
		return out;
	}

	/**
	 * GET plotbh, loginbh, pageindex, sql (the app's WHERE fragment, URL-encoded once more by the
	 * app): a page of the buyer's orders, newest first, each with its goods, and the count of
	 * orders waiting in each step {iCurrentPage, iDfk, iDsl, iDjs, iDpf, iDtk, orders}.
	 */
	static Object mobileListByBuyer(Request r) throws Exception {
		String mine = "select x.id, x.bh, x.rqzd, cast(x.amount as varchar) amount, x.pay, cast(x.je as varchar) je,"
				+ " cast(x.yf as varchar) yf, s.mc sellermc, x.rqsl, x.rqkd, x.rqpf, x.rqjs, x.tksqrq, x.rqtk, x.flagend, x.status,"
				+ " x.sellerbh, x.kdgs, x.kdbh, x.tgdbh, x.tgdstatus from xsdg x join seller s on s.bh=x.sellerbh where x.buyerbh=?";
		String where = URLDecoder.decode(r.get("sql"), StandardCharsets.UTF_8);
		Map<String, Object> out = Page.of(r, "select * from (" + mine + ") v " + where + " order by rqzd desc",
				r.get("loginbh"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> orders = (List<Map<String, Object>>) out.remove("aaData");
		for (Map<String, Object> o : orders) {
			o.put("goods", r.db.query("select id, orderbh bh, wzbh, wzmc, gg, dw, cast(sl as varchar) sls, cast(je as varchar) jes, photo,"
					+ " rqpf, rqjs, tksqrq, rqtk from xsmx where orderbh=? order by id", o.get("bh")));
		}
		for (String c : COUNTS) {
			int sp = c.indexOf(' ');
			out.put(c.substring(0, sp), r.db.count("select count(*) n from xsdg where buyerbh=? and " + c.substring(sp + 1),
					r.get("loginbh")));
		}
		out.put("orders", orders);
		return out;
	}

	/** POST id (an order line), sqbz: asks for its refund or return with the reason; the text the buyer is shown. */
	static Object mobileSqtk(Request r) throws Exception {
		String now = java.time.LocalDate.now().toString();
		if (r.db.update("update xsmx set tksqrq=?, tksqbz=? where id=? and tksqrq=''", now, r.get("sqbz"), r.get("id")) == 0) {
			return "此订单已申请过退款";
		}
		r.db.update("update xsdg set tksqrq=? where bh=(select orderbh from xsmx where id=?) and tksqrq=''", now, r.get("id"));
		return "申请已提交，请等待商家处理";
	}
}
