// Stand-in for the camera SDK's PlayTimeInfo (not served by any registry): time stamps of the stages of starting a stream.
package com.videogo.common;

public class PlayTimeInfo {
	private final long createTime = System.currentTimeMillis();
	private long typeTime;
	private long headerTime;
	private long bodyTime;
	private long decodeTime;
	private long requestTime;
	private long totalTime;

	public void setTypeTime() {
		typeTime = System.currentTimeMillis();
	}

	public void setHeaderTime() {
		headerTime = System.currentTimeMillis();
	}

	public void setBodyTime() {
		if (bodyTime == 0) {
			bodyTime = System.currentTimeMillis();
		}
	}

	public void setDecodeTime() {
		decodeTime = System.currentTimeMillis();
	}

	public void setRequestTime() {
		requestTime = System.currentTimeMillis();
	}

	/** Milliseconds from the start (the type choice, else creation) to the first decoded picture. */
	public void setTotalTime() {
		totalTime = decodeTime - (typeTime != 0 ? typeTime : createTime);
	}

	public long getTotalTime() {
		return totalTime;
	}
}
