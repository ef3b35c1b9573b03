// Stand-in for the sound-code library's VoiceRecognizerListener (voice.decoder, not served by any registry).
package voice.decoder;

public interface VoiceRecognizerListener {

	void onRecognizeStart(float progress);

	/** status 0 and the code heard, or another status when no code came through. */
	void onRecognizeEnd(float progress, int status, String result);
}
