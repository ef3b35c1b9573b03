// Stand-in for the TTLock SDK's AddICCardCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface AddICCardCallback extends LockCallback {

	void onEnterAddMode();

	void onAddICCardSuccess(long cardNumber);
}
