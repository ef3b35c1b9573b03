// Stand-in for the native stream-server client's CLN_REALSTREAM_INFO_S (not served by any registry): a live stream request.
package com.hik.streamclient;

public class CLN_REALSTREAM_INFO_S {
	public int channelNumber;
	public int streamType;
	public int clnIspType;
	public int clnType;
	public int businessType;
	public int streamSrvPort;
	public String serial;
	public String streamSvrAddr;
	public String token;
}
