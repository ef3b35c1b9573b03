// Stand-in for the TTLock SDK's ClearAllICCardCallback (not served by any registry).
package com.ttlock.bl.sdk.callback;

public interface ClearAllICCardCallback extends LockCallback {

	void onClearAllICCardSuccess();
}
