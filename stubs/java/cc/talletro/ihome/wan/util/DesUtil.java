// Stand-in for the smart-home gateway SDK's DesUtil (not in the tree): DES text cipher of the gateway socket.
package cc.talletro.ihome.wan.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding over the UTF-8 text; the cipher text travels as one line of Base64. */
public class DesUtil {
	private SecretKeySpec key;

	public void setKey(String key) {
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES");
	}

	public String Encode(String plain) {
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE,
				plain.getBytes(StandardCharsets.UTF_8)));
	}

	public String Decode(String line) {
		return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(line.trim())),
				StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
