// Stand-in for the TTLock SDK's SetLockTimeCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface SetLockTimeCallback {

	void onSetTimeSuccess();

	void onFail(LockError error);
}
