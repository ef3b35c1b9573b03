// Stand-in for the route library's MD5 (not in the tree): MD5 digests as hex.
package com.talletro.routelibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** The MD5 of the UTF-8 bytes of s, as 32 lowercase hex digits. */
	public static String MD52(String s) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
