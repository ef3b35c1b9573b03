// Stand-in for the native audio engine's AudioCodecParam (not served by any registry): codec settings.
package com.hikvision.audio;

public class AudioCodecParam {
	public int nCodecType;
	public int nBitWidth;
	public int nSampleRate;
	public int nChannel;
	public int nBitRate;
	public int nVolume;
}
