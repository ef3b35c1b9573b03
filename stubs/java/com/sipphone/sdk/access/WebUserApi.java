// Stand-in for the SIP intercom SDK's WebUserApi (not served by any registry).
package com.sipphone.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * accessToken posts uuid and username to {@code <server>/sipphone/accessToken} on the server that
 * WebApiConstants names; the listener hears onPreAccessToken at once and onPostAccessToken on the
 * main thread with the HTTP status (null when the server can't be reached).
 */
public class WebUserApi {

	public interface onAccessTokenListener {
		void onPreAccessToken();

		void onPostAccessToken(WebReponse response);
	}

	private onAccessTokenListener listener;

	public WebUserApi(Context context) {
	}

	public void setOnAccessTokenListener(onAccessTokenListener listener) {
		this.listener = listener;
	}

	public void accessToken(final String uuid, final String username) {
		final onAccessTokenListener l = listener;
		if (l != null) l.onPreAccessToken();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				WebReponse response = null;
				try {
					String form = "uuid=" + URLEncoder.encode(uuid, "UTF-8")
							+ "&username=" + URLEncoder.encode(username, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(WebApiConstants.getHttpServer()
							+ "/sipphone/accessToken").openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					response = new WebReponse(conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
				}
				final WebReponse answer = response;
				if (l != null) {
					main.post(new Runnable() {
						public void run() {
							l.onPostAccessToken(answer);
						}
					});
				}
			}
		}.start();
	}
}
