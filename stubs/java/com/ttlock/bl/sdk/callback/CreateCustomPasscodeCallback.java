// Stand-in for the TTLock SDK's CreateCustomPasscodeCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface CreateCustomPasscodeCallback extends LockCallback {

	void onCreateCustomPasscodeSuccess(String passcode);
}
