// Stand-in for the elevator-key SDK's CryptLib (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding text encryption. The key and IV arguments name settings
 * (Definition.keyMaterial): the key is the SHA-256 of the key setting's UTF-8 bytes, the IV the
 * first 16 bytes of the IV setting's (zero-padded). Cipher text is Base64 without line breaks;
 * text that does not decrypt gives "".
 */
class CryptLib {

	private final Cipher cipher;

	CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}

	String encrypt(String plainText, String key, String iv) {
		byte[] out = run(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8), key, iv);
		return out == null ? "" : Base64.encodeToString(out, Base64.NO_WRAP);
	}

	String decrypt(String cipherText, String key, String iv) {
		try {
			byte[] out = run(Cipher.DECRYPT_MODE, Base64.decode(cipherText, Base64.NO_WRAP), key, iv);
			return out == null ? "" : new String(out, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private byte[] run(int mode, byte[] input, String key, String iv) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256")
					.digest(Definition.keyMaterial(key).getBytes(StandardCharsets.UTF_8));
			byte[] ivBytes = Arrays.copyOf(Definition.keyMaterial(iv).getBytes(StandardCharsets.UTF_8), 16);
			cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
			return cipher.doFinal(input);
		} catch (Exception e) {
			return null;
		}
	}
}
