// Stand-in for the sound-code library's VoiceRecognizer, the tone listener on the phone's microphone (voice.decoder, not served by any registry).
package voice.decoder;

/**
 * Listens on up to three tone tables. The host has no microphone, so the stand-in hears
 * silence: no band carries a signal and no code is recognized.
 */
public class VoiceRecognizer {

	private boolean stopped = true;

	public VoiceRecognizer(int sampleRate) {
	}

	public void setFreqs(int[] freqs) {
	}

	public void setFreqs2(int[] freqs) {
	}

	public void setFreqs3(int[] freqs) {
	}

	/**
	 * The listener is not kept, so onRecognizeStart and onRecognizeEnd are never called here,
	 * unlike the library's recognizer, which reports to its listener.
	 */
	public void setListener(VoiceRecognizerListener listener) {
	}

	public void start() {
		stopped = false;
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** Sets 1 for each of the three bands that carries a signal: none here. */
	public void hasSignal(int[] signals) {
		for (int i = 0; i < signals.length; i++) {
			signals[i] = 0;
		}
	}
}
