// Stand-in for the TTLock SDK's ResetPasscodeCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface ResetPasscodeCallback {

	void onResetPasscodeSuccess(String lockData, long specialValue);

	void onFail(LockError error);
}
