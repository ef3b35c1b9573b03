// Stand-in for the native CAS client's ST_SERVER_INFO (not served by any registry): a server address.
package com.hik.CASClient;

public class ST_SERVER_INFO {
	public String szServerIP;
	public int nServerPort;
}
