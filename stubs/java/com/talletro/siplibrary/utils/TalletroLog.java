// Stand-in for the SIP library's TalletroLog (not in the tree): switches the library's log.
package com.talletro.siplibrary.utils;

public class TalletroLog {
	private static boolean loger;

	public static void setLoger(boolean on) {
		loger = on;
	}
}
