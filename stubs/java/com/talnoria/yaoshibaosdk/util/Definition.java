// Stand-in for the elevator-key SDK's Definition (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The SDK's constants and settings. Key material comes from the SDK's settings, the
 * SharedPreferences "yaoshibao" read by initialize: ENCRYPT_KEY_WORDS_A, _B and _C (the TEA keys
 * the lift readers share, 32 hex digits each, four big-endian words) and, named as the code
 * names them, the AES key and IV strings of CryptLib ("YOUR_CRYPT_KEY", "YOUR_CRYPT_IV" for the
 * files, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER" for the server). An unset key is empty
 * (zero words). Files go to STORAGE_DIR_PATH in the app's files.
 */
class Definition {

	static final String SETTINGS = "yaoshibao";

	static int sdkInt = Build.VERSION.SDK_INT;
	static int SDK_VERSION = Build.VERSION.SDK_INT;
	static String STORAGE_DIR_PATH;
	static int[] ENCRYPT_KEY_WORDS_A;
	static int[] ENCRYPT_KEY_WORDS_B;
	static int[] ENCRYPT_KEY_WORDS_C;

	private static SharedPreferences settings;

	static void load(Context context) {
		settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		STORAGE_DIR_PATH = context.getFilesDir().getPath() + "/yaoshibao/";
		MySdk.baseUrl = settings.getString("BaseUrl", MySdk.DEFAULT_BASE_URL);
		ENCRYPT_KEY_WORDS_A = words(keyMaterial("ENCRYPT_KEY_WORDS_A"));
		ENCRYPT_KEY_WORDS_B = words(keyMaterial("ENCRYPT_KEY_WORDS_B"));
		ENCRYPT_KEY_WORDS_C = words(keyMaterial("ENCRYPT_KEY_WORDS_C"));
	}

	/** The setting of that name, "" when unset. */
	static String keyMaterial(String name) {
		return settings == null ? "" : settings.getString(name, "");
	}

	private static int[] words(String hex) {
		int[] words = new int[4];
		for (int i = 0; i < words.length && hex.length() >= (i + 1) * 8; i++) {
			words[i] = (int) Long.parseLong(hex.substring(i * 8, (i + 1) * 8), 16);
		}
		return words;
	}
}
