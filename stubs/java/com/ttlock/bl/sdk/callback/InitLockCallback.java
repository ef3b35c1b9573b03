// Stand-in for the TTLock SDK's InitLockCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface InitLockCallback {

	void onInitLockSuccess(String lockData, int specialValue);

	void onFail(LockError error);
}
