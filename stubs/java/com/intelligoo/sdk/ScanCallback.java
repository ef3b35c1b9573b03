// Stand-in for the intelligoo (智果) lock SDK's ScanCallback (not served by any registry).
package com.intelligoo.sdk;

import java.util.ArrayList;

/** Each lock heard comes at once by its serial; all of them come when the scan time is up. */
public interface ScanCallback {

	void onScanResult(ArrayList<String> devSns, ArrayList<Integer> rssis);

	void onScanResultAtOnce(String devSn, int rssi);
}
