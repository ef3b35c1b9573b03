// Stand-in for the TTLock SDK's ControlLockCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface ControlLockCallback {

	void onControlLockSuccess(int lockAction, int battery, int uniqueId);

	void onFail(LockError error);
}
