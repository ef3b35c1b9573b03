// Stand-in for the SIP intercom SDK's SipService (not served by any registry).
package com.sipphone.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No SIP stack here: the service is ready once created, and a call the intercom places
 * ({@link #incomingCall}) opens the activity the app named. It keeps the call: the calling door,
 * and whether the call rings, is answered or has ended.
 */
public class SipService extends Service {

	private static volatile SipService instance;

	private Class<? extends Activity> incomingActivity;

	private String caller;

	private boolean answered;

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

	/** A call from the intercom's door unit: rings and opens the activity set for incoming calls, if any. */
	public void incomingCall(String door) {
		caller = door;
		answered = false;
		if (incomingActivity == null) return;
		Intent intent = new Intent(this, incomingActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** The door of the call that rings or is answered, or null once it has ended. */
	public String getCaller() {
		return caller;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void answer() {
		answered = caller != null;
	}

	public void hangUp() {
		caller = null;
		answered = false;
	}
}
