// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** buypfAction: buyers' reviews of goods. */
public class BuypfAction {
	static void register(BackendServer s) {
		s.on("/buypfAction!MobileList.action", BuypfAction::mobileList);
		s.on("/buypfAction!MobileSave.action", BuypfAction::mobileSave);
	}

	/** GET wzbh: the product's reviews, newest first. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, rq, buyer, info, pfjg from buypf where wzbh=? order by rq desc", r.get("wzbh"));
	}

	/**
	 * POST info, buyerbh, buyermc, pfjg (好评/中评/差评), wzbh, orderid (the order line), sellerbh: the
	 * buyer's review; the line (and its order once all its lines are) is reviewed today. The text shown.
	 */
	static Object mobileSave(Request r) throws Exception {
		String now = java.time.LocalDate.now().toString();
		if (r.db.update("update xsmx set rqpf=? where id=? and wzbh=? and rqpf=''", now, r.get("orderid"), r.get("wzbh")) == 0) {
			return "此商品已评论过";
		}
		r.db.update("insert into buypf (wzbh, rq, buyer, info, pfjg) values (?, ?, ?, ?, ?)", r.get("wzbh"), now,
				r.get("buyermc"), r.get("info"), r.get("pfjg"));
		r.db.update("update xsdg x set rqpf=? where x.bh=(select orderbh from xsmx where id=?) and x.rqpf=''"
				+ " and not exists (select 1 from xsmx m where m.orderbh=x.bh and m.rqpf='')", now, r.get("orderid"));
		return "评论成功，谢谢您的评价";
	}
}
