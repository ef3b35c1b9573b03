// Stand-in for the iFlytek speech SDK's SpeechUtility (not served by any registry).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	/** Takes the "appid=..." parameters; the stand-in accepts any. */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
