// Stand-in for the JPush SDK's JCommonService, the service an app extends to host JPush (not served by any registry).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
