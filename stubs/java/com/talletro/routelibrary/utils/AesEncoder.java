// Stand-in for the route library's AesEncoder (not in the tree): AES for the secure route calls.
package com.talletro.routelibrary.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding with the first 16 bytes of the key text; the result is Base64. */
public class AesEncoder {
	private static final AesEncoder instance = new AesEncoder();

	public static AesEncoder getInstance() {
		return instance;
	}

	public String encode(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
