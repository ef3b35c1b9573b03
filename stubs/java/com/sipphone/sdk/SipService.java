// Stand-in for the SIP intercom SDK's SipService (not served by any registry).
package com.sipphone.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No SIP stack here: the service is ready once created, and a call the intercom places
 * ({@link #incomingCall}) opens the activity the app named.
 */
public class SipService extends Service {

	private static volatile SipService instance;

	private Class<? extends Activity> incomingActivity;

	public static boolean isReady() {
		return instance != null;
	}

	public static SipService instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
		incomingActivity = activity;
	}

	/** A call from the intercom: opens the activity set for incoming calls, if any. */
	public void incomingCall() {
		if (incomingActivity == null) return;
		Intent intent = new Intent(this, incomingActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
