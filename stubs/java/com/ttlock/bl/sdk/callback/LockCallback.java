// Stand-in for the TTLock SDK's LockCallback, the base of its callbacks (not served by any registry).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface LockCallback {

	void onFail(LockError error);
}
