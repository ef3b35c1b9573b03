// Stand-in for the sound-code library's VoicePlayerListener (voice.encoder, not served by any registry).
package voice.encoder;

public interface VoicePlayerListener {

	void onPlayStart(VoicePlayer player);

	void onPlayEnd(VoicePlayer player);
}
