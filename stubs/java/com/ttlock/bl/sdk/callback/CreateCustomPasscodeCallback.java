// Stand-in for the TTLock SDK's CreateCustomPasscodeCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface CreateCustomPasscodeCallback {

	void onCreateCustomPasscodeSuccess(String passcode);

	void onFail(LockError error);
}
