/*
 * Reacts to system and camera-SDK broadcasts by action string: a connectivity change makes the SDK
 * refresh its network state, and an OAuth success logs the new access token's expiry and its first
 * five characters.
 */
package com.evleno.yunlifeandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.util.LogUtil;

public class EzvizBroadcastReceiver extends BroadcastReceiver{
	private final static String TAG = "EzvizBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			EzvizAPI.getInstance().refreshNetwork();
		}else if (action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION")){
		    intent.getStringExtra("com.videogo.EXTRA_DEVICE_ID");
		} else if(action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")){
			Log.i(TAG,"cjs1");
			// The token is read only when getInstance returns an object; otherwise nothing is
			// logged beyond the first line.
			EZOpenSDK sdk = EZOpenSDK.getInstance();
			if(null != sdk){
				Log.i(TAG,"cjs2");
				EZAccessToken aToken = sdk.getEZAccessToken();
				Log.i(TAG,"expire:"+aToken.getExpire());
				LogUtil.infoLog(TAG, "t:"+aToken.getAccessToken().substring(0, 5)+" expire:"+aToken.getExpire());
			}
		} else if ("com.videogo.androidpn.NOTIFICATION_RECEIVED_ACTION".equals(action)) {

		}
	}

}
