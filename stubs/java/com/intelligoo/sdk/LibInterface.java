// Stand-in for the intelligoo (智果) lock SDK's LibInterface (not served by any registry).
package com.intelligoo.sdk;

import android.os.Bundle;

public class LibInterface {

	/** The lock's answer to a command: 0 done, anything else the reason it failed. */
	public interface ManagerCallback {
		void setResult(int result, Bundle bundle);
	}
}
