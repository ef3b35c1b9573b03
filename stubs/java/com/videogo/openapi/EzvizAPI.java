// Stand-in for the camera SDK's EzvizAPI (not served by any registry): network changes and stream tokens.
package com.videogo.openapi;

import com.videogo.device.DeviceManager;
import com.videogo.main.AppManager;

public class EzvizAPI {
	private static final EzvizAPI INSTANCE = new EzvizAPI();

	public static EzvizAPI getInstance() {
		return INSTANCE;
	}

	public void refreshNetwork() {
		AppManager.getInstance().refreshNetType();
	}

	public void clearVtduTokens() {
		DeviceManager.getInstance().clearVtduTokens();
	}
}
