// Stand-in for the native stream converter's callbacks (not served by any registry).
package com.hik.streamconvert;

public class StreamConvertCB {
	/** Receives the converted recording. */
	public interface OutputDataCB {
		void onOutputData(byte[] data, int len);
	}
}
