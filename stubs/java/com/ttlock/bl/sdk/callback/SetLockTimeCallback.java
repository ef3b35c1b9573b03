// Stand-in for the TTLock SDK's SetLockTimeCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface SetLockTimeCallback extends LockCallback {

	void onSetTimeSuccess();
}
