// Stand-in for the sound-code library's VoicePlayer, the tone transmitter behind the lift's sound channel (voice.encoder, not served by any registry).
package voice.encoder;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a code as a run of tones from the table set by setFreqs, one tone of TONE_MS per
 * character, and tells its listener on the main thread when the run starts and ends. The
 * speaker is not driven: the stand-in only takes the run's time.
 */
public class VoicePlayer {

	private static final long TONE_MS = 50;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VoicePlayerListener listener;
	private boolean stopped = true;

	public VoicePlayer(int sampleRate) {
	}

	public void setListener(VoicePlayerListener listener) {
		this.listener = listener;
	}

	public void setFreqs(int[] freqs) {
	}

	/** Mixes an asset sound into the next code; the stand-in plays no sound. */
	public void mixAssetWav(AssetManager assets, String fileName, float volume, int offset) {
	}

	public void play(String code) {
		stopped = false;
		if (listener != null) {
			listener.onPlayStart(this);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (stopped) {
					return;
				}
				stopped = true;
				if (listener != null) {
					listener.onPlayEnd(VoicePlayer.this);
				}
			}
		}, TONE_MS * code.length());
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
