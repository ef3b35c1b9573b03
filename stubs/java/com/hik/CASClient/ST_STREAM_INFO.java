// Stand-in for the native CAS client's ST_STREAM_INFO (not served by any registry): which device stream to open.
package com.hik.CASClient;

public class ST_STREAM_INFO {
	public String szDevSerial;
	public String szOperationCode;
	public int iChannelNumber;
	public int iStreamType;
	public String szStunIP;
	public int iStunPort;
}
