// Stand-in for the Alipay SDK's PayTask and the Alipay app behind it (not served by any registry).
package com.alipay.sdk.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;

/**
 * pay answers in Alipay's result form, resultStatus={..};memo={..};result={..}: unpaid (6001, the
 * user cancelled) unless a test called {@link #setPaid}; then Alipay first notifies the merchant's
 * notify_url (out_trade_no, trade_status=TRADE_SUCCESS) and answers 9000 with the order it was
 * given and success="true". The merchant's server is the app's backend: the notify_url's path on
 * the server its setting names (the "evleno" preference ServerIp), as nothing here reaches the
 * host the order names.
 */
public class PayTask {

	private static boolean paid = false;

	private final Activity activity;

	/** For tests only: whether pay answers as paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String orderInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		try {
			String path = new URL(URLDecoder.decode(value(orderInfo, "notify_url"), "UTF-8")).getPath();
			String server = activity.getSharedPreferences("evleno", Context.MODE_PRIVATE).getString("ServerIp", "http://127.0.0.1:8186");
			HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("out_trade_no=" + URLEncoder.encode(value(orderInfo, "out_trade_no"), "UTF-8") + "&total_fee="
						+ value(orderInfo, "total_fee") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			}
			c.getResponseCode();
		} catch (Exception e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String value(String orderInfo, String key) {
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
