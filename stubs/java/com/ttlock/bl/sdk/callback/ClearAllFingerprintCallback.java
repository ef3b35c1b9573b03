// Stand-in for the TTLock SDK's ClearAllFingerprintCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface ClearAllFingerprintCallback extends LockCallback {

	void onClearAllFingerprintSuccess();
}
