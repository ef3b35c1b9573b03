// Stand-in for the TTLock SDK's ClearAllFingerprintCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface ClearAllFingerprintCallback {

	void onClearAllFingerprintSuccess();

	void onFail(LockError error);
}
