// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** xsdgAction: shop orders. */
public class XsdgAction {
	private static final String[] COUNTS = { "iDfk pay='否'", "iDsl pay='是' and rqsl='' and tksqrq=''", "iDjs rqsl<>'' and rqjs=''",
			"iDpf rqjs<>'' and rqpf=''", "iDtk tksqrq<>'' and rqtk=''" };

	static void register(BackendServer s) {
		s.on("/xsdgAction!MobileGoodJs.action", XsdgAction::mobileGoodJs);
		s.on("/xsdgAction!MobileSqtk.action", XsdgAction::mobileSqtk);
		s.on("/xsdgAction!MobileListByBuyer.action", XsdgAction::mobileListByBuyer);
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
			out.put(c.substring(0, sp), ((Number) r.db.row("select count(*) n from xsdg where buyerbh=? and " + c.substring(sp + 1),
					r.get("loginbh")).get("n")).intValue());
		}
		out.put("orders", orders);
		return out;
	}

	/**
	 * GET id (an order line, xsmx.id): the buyer has the goods; the line is settled today, and so
	 * is its order once none of its lines is left. The app reads no answer.
	 */
	static Object mobileGoodJs(Request r) throws Exception {
		String now = java.time.LocalDate.now().toString();
		r.db.update("update xsmx set rqjs=? where id=? and rqjs=''", now, r.get("id"));
		r.db.update("update xsdg x set rqjs=? where x.bh=(select orderbh from xsmx where id=?) and x.rqjs=''"
				+ " and not exists (select 1 from xsmx m where m.orderbh=x.bh and m.rqjs='')", now, r.get("id"));
		return "";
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
