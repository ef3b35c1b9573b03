// Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it (not served by any registry).
package com.tencent.mm.sdk.openapi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Shares are accepted. A pay request is answered as WeChat does, by starting the app's
 * {@code <package>.wxapi.WXPayEntryActivity} with the result: unpaid (user cancelled, -2) unless a
 * test called {@link #setPaid}; then WeChat first notifies the merchant (prepay_id,
 * result_code=SUCCESS), whose server is the app's backend: /wzfpayNotify.jsp on the server its
 * setting names (the "evleno" preference ServerIp).
 */
public class WXAPIFactory {

	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	private static boolean paid = false;

	/** For tests only: whether a pay request is answered as paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true here; the real registerApp reports whether registration with WeChat
				// succeeded.
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// No WeChat app opens here: a pay request is answered at once through the app's
				// own pay entry activity, and any other request is dropped but still reported as
				// sent.
				if (req instanceof PayReq) {
					Intent intent = new Intent();
					intent.setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXPayEntryActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(EXTRA_ERRCODE, paid && notifyPaid(app, ((PayReq) req).prepayId) ? 0 : -2);
					app.startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}

	private static boolean notifyPaid(Context app, String prepayId) {
		try {
			// Here the phone posts the merchant notification itself; with the real service, WeChat
			// Pay's servers notify the merchant.
			String server = app.getSharedPreferences("evleno", Context.MODE_PRIVATE).getString("ServerIp", "http://127.0.0.1:8186");
			HttpURLConnection c = (HttpURLConnection) new URL(server + "/wzfpayNotify.jsp").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("prepay_id=" + URLEncoder.encode(prepayId, "UTF-8") + "&result_code=SUCCESS").getBytes("UTF-8"));
			}
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
