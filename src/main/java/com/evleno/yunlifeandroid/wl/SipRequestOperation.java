/*
 * Holds one lazily created instance that keeps the app context and the last registered account.
 * initSip does nothing, and registering only stores the three values, replacing any earlier ones.
 */
package com.evleno.yunlifeandroid.wl;

import android.content.Context;

/**
 * The camera cloud's SIP account of this app (one per process). The SIP stack itself is a cloud
 * service that cannot be had here: the account the app registers is kept, and nothing is sent.
 */
public class SipRequestOperation {
	private static SipRequestOperation instance;
	private Context appContext;
	private String suid, sdomain, pwd;

	/**
	 * Synchronised so that two threads cannot create two instances.
	 */
	public static synchronized SipRequestOperation getInstance() {
		if (instance == null) {
			instance = new SipRequestOperation();
		}
		return instance;
	}

	public void setAppContext(Context context) {
		appContext = context;
	}

	/** The SIP stack needs no set-up here. */
	public void initSip() {
	}

	public void registerAccount(String suid, String sdomain, String pwd) {
		this.suid = suid;
		this.sdomain = sdomain;
		this.pwd = pwd;
	}
}
