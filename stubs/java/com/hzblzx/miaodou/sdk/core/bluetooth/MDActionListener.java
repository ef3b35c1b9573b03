// Stand-in for the Miaodou door SDK's MDActionListener (not served by any registry).
package com.hzblzx.miaodou.sdk.core.bluetooth;

import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.List;

public interface MDActionListener {

	void scaningDevices();

	void findAvaliableKey(MDVirtualKey key);

	/** type 1008: the door opened. */
	void onComplete(int type, MDVirtualKey key);

	void onError(int type, int errorCode);

	void onError(int type, int errorCode, MDVirtualKey key);

	void onDisconnect();

	void onOpendoorGetSurpirsed(List<BigSurprise> list);
}
