/*
 * Hashes the bytes and writes each of the 16 digest bytes as two hex digits, 32 characters in all;
 * returns null if MD5 is unavailable.
 */
package com.evleno.yunlifeandroid;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, e.g. the WeChat pay nonce.
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes byte -1 print as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
