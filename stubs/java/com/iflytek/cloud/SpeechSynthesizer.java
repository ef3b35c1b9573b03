// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (not served by any registry).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No speech engine here: init reports success and a text is "spoken" at once, the listener hearing
 * begin, full progress and completion on the main thread, as the SDK calls it.
 */
public class SpeechSynthesizer {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onSpeakBegin();
				listener.onSpeakProgress(100, 0, text.length());
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}
}
