// Stand-in for the TTLock SDK's ControlLockCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface ControlLockCallback extends LockCallback {

	void onControlLockSuccess(int lockAction, int battery, int uniqueId);
}
