// Stand-in for the TTLock SDK's ResetPasscodeCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface ResetPasscodeCallback extends LockCallback {

	void onResetPasscodeSuccess(String lockData, long specialValue);
}
