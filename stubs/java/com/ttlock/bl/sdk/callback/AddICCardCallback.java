// Stand-in for the TTLock SDK's AddICCardCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface AddICCardCallback {

	void onEnterAddMode();

	void onAddICCardSuccess(long cardNumber);

	void onFail(LockError error);
}
