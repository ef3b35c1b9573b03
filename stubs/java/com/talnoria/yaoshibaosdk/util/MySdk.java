// Stand-in for the elevator-key SDK's MySdk (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's state: the phone number in use, the ride preferences, the keys as the senders need
 * them and the server's clock offset (Long.MIN_VALUE until a server answered). baseUrl is the
 * SDK server's address, the setting "BaseUrl" of Definition.SETTINGS (default this machine's
 * backend).
 */
class MySdk {

	static final String DEFAULT_BASE_URL = "http://127.0.0.1:8186/yaoshibao/";
	static String baseUrl = DEFAULT_BASE_URL;

	private static final MySdk mySdk = new MySdk();

	static class KeyData {
		List<MyOwner_key> ownerKeys = new ArrayList<MyOwner_key>();
		List<MyVisitor_key> visitorKeys = new ArrayList<MyVisitor_key>();
	}

	KeyData keyDataBean = new KeyData();
	String phoneNumber = "";
	boolean bluetoothFirst;
	int voicePercent = 10;
	long timeDif = Long.MIN_VALUE;

	static MySdk getMySdk() {
		return mySdk;
	}

	long getTimeDif() {
		return timeDif;
	}

	String getPhoneNumber() {
		return phoneNumber;
	}

	boolean isBluetoothFirst() {
		return bluetoothFirst;
	}

	int getVoice_percent() {
		return voicePercent;
	}
}
