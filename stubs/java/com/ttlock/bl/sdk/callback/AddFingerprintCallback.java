// Stand-in for the TTLock SDK's AddFingerprintCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface AddFingerprintCallback {

	void onEnterAddMode(int totalCount);

	void onCollectFingerprint(int currentCount);

	void onAddFingerpintFinished(long fingerPrintNumber);

	void onFail(LockError error);
}
