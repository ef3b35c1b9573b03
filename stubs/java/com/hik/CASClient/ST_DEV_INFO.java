// Stand-in for the native CAS client's ST_DEV_INFO (not served by any registry): a device's operation code and stream key.
package com.hik.CASClient;

public class ST_DEV_INFO {
	public String szOperationCode;
	public String szKey;
	public int enEncryptType;
}
