// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * payAction: signs the app's Alipay and WeChat pay requests and records the payment asked for;
 * the providers' notifications (/alipayNotify.jsp, /wzfpayNotify.jsp) mark it paid, and with it
 * the shop orders it pays (out_trade_no D<bh>, or H<time> for several) or the property bill (W<bh>).
 */
public class PayAction {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern QUOTED = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	static void register(BackendServer s) {
		s.on("/payAction!zfbSign.action", PayAction::zfbSign);
		s.on("/payAction!wzfSign.action", PayAction::wzfSign);
		s.on("/alipayNotify.jsp", PayAction::alipayNotify);
		s.on("/wzfpayNotify.jsp", PayAction::wzfpayNotify);
	}

	/**
	 * POST content (the Alipay order info, k="v" joined by &amp;: out_trade_no, body = the bills'
	 * bh, total_fee): its signature and the merchant {sSuccess, sSign, sPartner, sSeller}.
	 */
	static Object zfbSign(Request r) throws Exception {
		Map<String, String> info = new HashMap<>();
		Matcher m = QUOTED.matcher(r.get("content"));
		while (m.find()) {
			info.put(m.group(1), m.group(2));
		}
		String partner = (String) r.db.row("select zfbpartner from sysset").get("zfbpartner");
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", String.valueOf(ask(r.db, info.get("out_trade_no"), info.get("body"), info.get("total_fee"), "")));
		out.put("sSign", Base64.getEncoder().encodeToString(digest("SHA-256", r.get("content") + partner)));
		out.put("sPartner", partner);
		out.put("sSeller", partner);
		return out;
	}

	/**
	 * POST package (appid=..&amp;attach=bh&amp;...&amp;total_fee=fen&amp;...), noncestr, timestamp,
	 * out_trade_no: the prepay order WeChat opens and the app's signature of its pay request
	 * {sSuccess, sAppId, sPartner, sPrepayId, sSign}.
	 */
	static Object wzfSign(Request r) throws Exception {
		Map<String, String> pkg = new HashMap<>();
		for (String kv : r.get("package").split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				pkg.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		Map<String, Object> set = r.db.row("select wzfappid, wzfpartner from sysset");
		String prepay = "wx" + hex(digest("MD5", r.get("out_trade_no") + RANDOM.nextLong()));
		String je = new BigDecimal(pkg.getOrDefault("total_fee", "0")).movePointLeft(2).toPlainString();
		boolean ok = ask(r.db, r.get("out_trade_no"), pkg.get("attach"), je, prepay);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", String.valueOf(ok));
		out.put("sAppId", set.get("wzfappid"));
		out.put("sPartner", set.get("wzfpartner"));
		out.put("sPrepayId", prepay);
		out.put("sSign", hex(digest("MD5", "appid=" + set.get("wzfappid") + "&noncestr=" + r.get("noncestr")
				+ "&package=Sign=WXPay&partnerid=" + set.get("wzfpartner") + "&prepayid=" + prepay + "&timestamp=" + r.get("timestamp")))
				.toUpperCase());
		return out;
	}

	/** Alipay's notification: POST out_trade_no, trade_status (TRADE_SUCCESS when paid). */
	static Object alipayNotify(Request r) throws Exception {
		if ("TRADE_SUCCESS".equals(r.get("trade_status"))) {
			paid(r.db, (String) r.db.row("select coalesce(max(outtradeno), '') o from payment where outtradeno=?", r.get("out_trade_no")).get("o"), "支付宝");
		}
		return "success";
	}

	/** WeChat's notification: POST prepay_id, result_code (SUCCESS when paid). */
	static Object wzfpayNotify(Request r) throws Exception {
		if ("SUCCESS".equals(r.get("result_code"))) {
			paid(r.db, (String) r.db.row("select coalesce(max(outtradeno), '') o from payment where prepayid=?", r.get("prepay_id")).get("o"), "微信支付");
		}
		return "SUCCESS";
	}

	// Records the payment asked for (again, while it is unpaid); false once it is paid.
	private static boolean ask(Db db, String outTradeNo, String bh, String je, String prepay) throws Exception {
		if (outTradeNo == null || db.row("select id from payment where outtradeno=? and pay='是'", outTradeNo) != null) {
			return false;
		}
		db.update("delete from payment where outtradeno=?", outTradeNo);
		db.update("insert into payment (outtradeno, bh, je, prepayid) values (?, ?, ?, ?)", outTradeNo, bh, new BigDecimal(je), prepay);
		return true;
	}

	// The payment is made: shop orders it pays are paid, waiting for delivery, and their goods sold;
	// a bill it pays is collected (manjz) by the provider that took the money.
	private static void paid(Db db, String outTradeNo, String via) throws Exception {
		if (db.update("update payment set pay='是', rqpay=? where outtradeno=? and pay='否'", TgdgAction.now(), outTradeNo) == 0) {
			return;
		}
		if (outTradeNo.startsWith("D") || outTradeNo.startsWith("H")) {
			for (String bh : ((String) db.row("select bh from payment where outtradeno=?", outTradeNo).get("bh")).split(",")) {
				if (db.update("update xsdg set pay='是', status='待发货' where bh=? and pay='否'", bh) == 1) {
					db.update("update sailwz w set buysl=buysl+(select sum(sl) from xsmx m where m.orderbh=? and m.wzbh=w.bh),"
							+ " sl=sl-(select sum(sl) from xsmx m where m.orderbh=? and m.wzbh=w.bh)"
							+ " where bh in (select wzbh from xsmx where orderbh=?)", bh, bh, bh);
				}
			}
		} else if (outTradeNo.startsWith("W")) {
			db.update("update sfdg set manjz=? where bh=(select bh from payment where outtradeno=?) and manjz=''", via, outTradeNo);
		}
	}

	private static byte[] digest(String algorithm, String text) throws Exception {
		return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
