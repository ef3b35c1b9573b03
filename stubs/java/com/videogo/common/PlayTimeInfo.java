// Stand-in for the camera SDK's PlayTimeInfo (not served by any registry): time stamps of the stages of starting a stream.
package com.videogo.common;

public class PlayTimeInfo {
	private final long createTime = System.currentTimeMillis();
	private long typeTime;
	private long decodeTime;
	private long totalTime;

	public void setTypeTime() {
		typeTime = System.currentTimeMillis();
	}

	/** The other stages are not timed here. */
	public void setHeaderTime() {
	}

	public void setBodyTime() {
	}

	public void setDecodeTime() {
		decodeTime = System.currentTimeMillis();
	}

	public void setRequestTime() {
	}

	/** Milliseconds from the start (the type choice, else creation) to the first decoded picture. */
	public void setTotalTime() {
		totalTime = decodeTime - (typeTime != 0 ? typeTime : createTime);
	}

	public long getTotalTime() {
		return totalTime;
	}
}
