// Stand-in for the TTLock SDK's InitLockCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface InitLockCallback extends LockCallback {

	void onInitLockSuccess(String lockData, int specialValue);
}
