// Stand-in for the native audio engine (not served by any registry).
package com.hikvision.audio;

/**
 * The phone's microphone and speaker with a voice codec. The host has neither, so nothing is
 * captured and what is played is dropped. 0 means OK.
 */
public class AudioEngine {
	/** Errors: not open, wrong order, bad parameter or callback. */
	private static final int ERR_NOT_OPEN = -1;
	private static final int ERR_ORDER = -2;
	private static final int ERR_PARAM = -3;

	private boolean open;
	private AudioCodecParam encodeParam;
	private AudioCodecParam decodeParam;
	private boolean playing;

	public AudioEngine(int mode) {
	}

	public int open() {
		if (open) {
			return ERR_ORDER;
		}
		open = true;
		return 0;
	}

	public void close() {
		open = false;
		playing = false;
	}

	/** type 1 sets the encoder, 2 the decoder. */
	public int setAudioParam(AudioCodecParam param, int type) {
		if (!open) {
			return ERR_NOT_OPEN;
		}
		if (param == null || (type != 1 && type != 2)) {
			return ERR_PARAM;
		}
		if (type == 1) {
			encodeParam = param;
		} else {
			decodeParam = param;
		}
		return 0;
	}

	/** type 2 takes the captured sound, 3 the encoded sound, 4 the errors. */
	public int setAudioCallBack(Object callback, int type) {
		if (!open) {
			return ERR_NOT_OPEN;
		}
		boolean fits = (type == 2 && callback instanceof AudioEngineCallBack.CaptureDataCallBack)
				|| (type == 3 && callback instanceof AudioEngineCallBack.RecordDataCallBack)
				|| (type == 4 && callback instanceof AudioEngineCallBack.ErrorInfoCallBack);
		return fits ? 0 : ERR_PARAM;
	}

	public int startRecord() {
		if (!open || encodeParam == null) {
			return ERR_ORDER;
		}
		return 0;
	}

	public void stopRecord() {
	}

	public int startPlay() {
		if (!open || decodeParam == null) {
			return ERR_ORDER;
		}
		playing = true;
		return 0;
	}

	public void stopPlay() {
		playing = false;
	}

	public int inputData(byte[] data, int len) {
		return playing ? 0 : ERR_ORDER;
	}
}
