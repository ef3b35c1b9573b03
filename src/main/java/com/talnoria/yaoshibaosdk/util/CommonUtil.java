/*
 * Local file storage, device identification and lock-command byte encoding for the SDK. File
 * methods join a directory and a name by plain concatenation, so directories must end with a
 * separator. readFile and writeFile create missing directories and files first. Every load/save
 * pair wraps them with CryptLib using the same fixed key and IV literals. Visitor keys flow from
 * server JSON through mergeVisitorKeys into visitor_keys.txt, and expired, used-up or disabled
 * entries are pruned whenever they are loaded. The static builders assemble fixed-size plaintext
 * blocks from lowercase hex IDs, random bytes and little-endian Unix-second timestamps,
 * Tea-encrypt them, and buildPacket frames an 8-byte cipher.
 */
package com.talnoria.yaoshibaosdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为通用的工具类
 * 
 */
class CommonUtil {

	/**
	 * 创建文件 只有 不存在该文件时才会创建
	 */
	public void createFile(String filePath, String fileName) {
		// mkdir creates only the last path segment, so the parent of filePath must already exist;
		// a second call finds both present and does nothing.
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdir();
		}
		// filePath and fileName are joined with no separator, so filePath must end with one, e.g.
		// "/x/" + "a.txt".
		file = new File(filePath + fileName);
		if (!file.exists()) {
			try {
				// Creation failures are swallowed, so the method gives no sign whether the file
				// exists afterwards.
				file.createNewFile();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取文件
	 */
	public String readFile(String filePath, String fileName) {
		// Creating the directory and an empty file first means a missing file reads back as the
		// empty string instead of failing to open.
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(filePath + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		String result = "";
		try {
			FileInputStream inputStream = new FileInputStream(filePath
					+ fileName);
			// The buffer is sized by available(), which for a local FileInputStream is the
			// remaining file length, and is filled by one read call.
			byte[] buff = new byte[inputStream.available()];
			inputStream.read(buff);
			// Uses the platform default charset, which on Android is UTF-8, matching what
			// writeFile encodes.
			result = new String(buff);
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any I/O failure is printed and leaves result empty, so callers cannot tell an empty file
		// from an unreadable one.
		return result;
	}

	/**
	 * 写入文件
	 */
	public synchronized void writeFile(String filePath, String fileName,
			String data, boolean append) {
		// synchronized locks this CommonUtil instance, so writes through one instance do not
		// interleave. mkdirs creates every missing parent, unlike readFile and createFile.
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(filePath + fileName);
		if (!file.exists()) {
			try {
				boolean isSu = file.createNewFile();
				Logger.logMessage("CommonUtil", "createNewFile=" + isSu);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// append=false truncates, so each save replaces the whole file; saveTakeLog passes
			// true to add to the end.
			FileOutputStream outputStream = new FileOutputStream(filePath
					+ fileName, append);
			// data must be non-null, because only IOException is caught here.
			outputStream.write(data.getBytes("UTF-8"));
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getModle() {
		return Build.MODEL;
	}

	/**
	 * Tries three sources in order, moving on while the result is null, empty or the literal text
	 * "null": the wlan0 interface, then the sysfs files, then WifiManager, the last only when
	 * Definition.SDK_VERSION is below 23. The result can still be null or empty.
	 */
	public static String getMacAddress(Context contex) {
		String result = null;
		result = getMacFromNetworkInterface();
		if (result == null || "".equals(result) || result.equals("null")) {
			result = readWlanMacFromSys(contex);
		}
		if (result == null || "".equals(result) || result.equals("null")) {
			if (Definition.SDK_VERSION < 23) {
				result = getMacFromWifiManager(contex);
			}
		}
		return result;
	}

	/**
	 * 从 /sys/class/net/wlan0/address 读取 mac adress
	 */
	public static String readWlanMacFromSys(Context context) {
		String mac = "";
		try {
			String str = "cat /sys/class/net/wlan0/address";

			// Runs cat as a child process and keeps the first line, trimmed; any exception leaves
			// mac empty.
			Process process = Runtime.getRuntime().exec(str);
			InputStreamReader ir = new InputStreamReader(process
					.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			String line = "";
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					mac = line.trim();
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			if (mac == null || "".equals(mac)) {
				// Falls back to eth0, upper-cased and cut to 17 characters, which is six two-digit
				// hex pairs plus five colons. A shorter file makes substring throw, which is
				// caught and leaves mac empty.
				mac = readTextFile("/sys/class/net/eth0/address").toUpperCase()
						.substring(0, 17);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * 从 网络接口获取mac address
	 */
	public static String getMacFromNetworkInterface() {
		String mac = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// getHardwareAddress gives null or an empty array for interfaces without one, such
				// as loopback, and those are skipped.
				byte[] element = intf.getHardwareAddress();
				if (element != null && element.length != 0) {
					StringBuilder buf = new StringBuilder();
					for (byte b : element) {
						// %02X on a Byte prints its unsigned value, so (byte)0xA0 becomes "A0:".
						buf.append(String.format("%02X:", b));
					}
					if (buf.length() > 0) {
						// Drops the trailing colon, so bytes 0A 1B give "0A:1B".
						buf.deleteCharAt(buf.length() - 1);
					}
					String strMac = buf.toString();
					// Only the interface named wlan0 is kept; without it the method returns null
					// and getMacAddress tries the next source.
					if (intf.getName().equals("wlan0")) {
						mac = strMac;
					}

				} else {
					continue;
				}

			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * 从 wifimanager获取mac address
	 */
	public static String getMacFromWifiManager(Context context) {
		WifiInfo WifiInfo = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo = wifiManager.getConnectionInfo();
		String mac = WifiInfo.getMacAddress();

		if (mac == null || "".equals(mac) || mac.equals("null")) {
			// When no address was read and WiFi is off, WiFi is switched on and back off around a
			// second read, so calling this changes device WiFi state.
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
				mac = WifiInfo.getMacAddress();
				wifiManager.setWifiEnabled(false);
			}
		}
		return mac;
	}

	/**
	 * 读取所有文本
	 */

	public static String readAllText(Reader reader) throws Exception {
		StringBuilder allText = new StringBuilder();
		final int maxBufferSize = 4 * 1024; // 4KByte
		char[] buffer = new char[maxBufferSize];
		// Reads 4 KB chunks until read returns -1, appending only readSize chars so a short last
		// read adds nothing stale; the reader is left open for the caller.
		int readSize = reader.read(buffer);
		while (readSize >= 0) {
			allText.append(buffer, 0, readSize);
			readSize = reader.read(buffer);

		}
		return allText.toString();
	}

	/**
	 * 读取文本文件
	 */
	public static String readTextFile(String filepath) throws Exception {
		// Decodes with FileReader's default charset; a missing file or read error propagates to
		// the caller.
		FileReader fileReader = new FileReader(filepath);
		String allText = readAllText(fileReader);
		fileReader.close();
		return allText;
	}

	/**
	 * 加载用户信息（返回JSONObject）
	 */
	public JSONObject loadUserInfo(String filePath) {
		// userinfo.txt holds ciphertext of the JSON written by saveUserInfo. An empty file, a
		// decryption yielding "" or a parse failure all return null.
		String data = readFile(filePath, "userinfo.txt");
		if (data != null && !data.equals("")) {
			try {
				CryptLib crypt = new CryptLib();
				data = crypt.decrypt(data,
						"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
				if (!data.equals("")) {
					return new JSONObject(data);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 加载visitor key (返回JSONArray)
	 */
	public JSONArray loadVisitorKeys(String filePath) {
		String data = readFile(filePath, "visitor_keys.txt");
		JSONArray array = null;
		if (data != null && !data.equals("")) {
			try {
				CryptLib crypt = new CryptLib();
				data = crypt.decrypt(data,
						"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
				if (!data.equals("")) {
					array = new JSONArray(data);
					// oldLength lets the file be rewritten only when pruning removed something,
					// e.g. 3 keys loaded with 1 expired triggers one save of the other 2.
					int oldLength = array.length();
					for (int i = 0; i < array.length(); i++) {
						JSONObject singleVisitorKey = (JSONObject) array.get(i);
						// Compared in whole Unix seconds, so end_time must be stored in seconds.
						long currentTime = System.currentTimeMillis() / 1000;
						// 移除已过期、次数用完或未启用的钥匙
						if (singleVisitorKey.getLong("end_time") < currentTime
								|| singleVisitorKey.getInt("remain_times") <= 0
								|| singleVisitorKey.getInt("enable") != 1) {
							array.remove(i);
							// Stepping i back after remove keeps the element that slid into
							// position i from being skipped.
							i--;
						}
					}
					if (oldLength > array.length()) {
						saveVisitorKeys(array, filePath);
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// null when the file is empty or decryption or parsing fails; otherwise the pruned array,
		// which may be empty.
		return array;
	}

	/**
	 * 加载用户token
	 */
	public String loadToken(String filePath) {
		// An empty file or a cipher setup failure yields the empty string, never null.
		String data = readFile(filePath, "token.txt");
		if (data != null && !data.equals("")) {
			try {
				CryptLib crypt = new CryptLib();
				data = crypt.decrypt(data,
						"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				data = "";
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				data = "";
			}
		} else {
			data = "";
		}
		return data;
	}

	/**
	 * 保存用户token
	 */
	public void saveToken(String data, String filePath) {
		try {
			// Overwrites token.txt with the ciphertext; data must be non-null since toString is
			// called on it.
			CryptLib crypt = new CryptLib();
			data = crypt.encrypt(data.toString(),
					"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
			writeFile(filePath, "token.txt", data, false);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存商家的秘钥
	 */
	public void saveShopKey(String data, String filePath) {
		try {
			CryptLib crypt = new CryptLib();
			// Same encrypt-then-overwrite pattern as saveToken, targeting the shopKey.txt that
			// loadShopKey reads.
			data = crypt.encrypt(data.toString(),
					"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
			writeFile(filePath, "shopKey.txt", data, false);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载商家的秘钥
	 */
	public String loadShopKey(String filePath) {
		// Mirror of loadToken for shopKey.txt, giving "" rather than null on empty or failure.
		String data = readFile(filePath, "shopKey.txt");
		if (data != null && !data.equals("")) {
			try {
				CryptLib crypt = new CryptLib();
				data = crypt.decrypt(data,
						"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				data = "";
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				data = "";
			}
		} else {
			data = "";
		}
		return data;
	}
	
	/**
	 * 保存商家的所有已在购物车中的商品
	 */
	public void saveShopCartDatas(String data, String filePath) {
		try {
			CryptLib crypt = new CryptLib();
			// The cart text replaces any earlier contents of shopCartDatas.txt.
			data = crypt.encrypt(data.toString(),
					"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
			writeFile(filePath, "shopCartDatas.txt", data, false);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载商家的所有已在购物车中的商品
	 */
	public String loadShopCartDatas(String filePath) {
		String data = readFile(filePath, "shopCartDatas.txt");
		if (data != null && !data.equals("")) {
			try {
				CryptLib crypt = new CryptLib();
				data = crypt.decrypt(data,
						"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				data = "";
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				data = "";
			}
		} else {
			data = "";
		}
		return data;
	}

	/**
	 * 保存帐户信息
	 */
	@SuppressLint("NewApi")
	public void saveAccountData(JSONObject object, String baseFilePath)
			throws JSONException {
		// A null object changes neither file.
		if (object == null) {
			return;
		}
		// Account files live in a per-phone subdirectory taken from the MySdk singleton at call
		// time, e.g. base "/s/" and phone number P give "/s/P/".
		String filePath = baseFilePath + MySdk.getMySdk().getPhoneNumber()
				+ "/";
		// Visitor keys are merged into their own file first; saveUserInfo then stores the whole
		// object, visitor_keys field included, in userinfo.txt.
		mergeVisitorKeys(object, filePath);
		saveUserInfo(object, filePath);
	}

	/**
	 * 存储用户信息到本地，但不做 visitor key 的合并
	 */
	public void saveUserInfo(JSONObject object, String filePath) {
		try {
			String data = "";
			CryptLib crypt = new CryptLib();
			// A null object stores an empty file, which loadUserInfo reads back as null.
			data = object == null ? "" : crypt.encrypt(
					object.toString(), "YOUR_CRYPT_KEY",
					"YOUR_CRYPT_IV");
			writeFile(filePath, "userinfo.txt", data, false);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对服务器返回的visitor key 和 本地的 进行合并
	 */
	@SuppressLint("NewApi")
	public void mergeVisitorKeys(JSONObject object, String filePath) {
		if (object != null) {
			// isNull is true both for a missing field and for JSON null; either way the local file
			// is left untouched.
			if (!object.isNull("visitor_keys")) {
				try {
					String dataString = "";
					CryptLib crypt = new CryptLib();
					String dataReadFromFile = object
							.getString("visitor_keys");
					// An empty server list, "[]" or "", also keeps the local keys rather than
					// clearing them.
					if (dataReadFromFile == null
							|| dataReadFromFile.equals("[]")
							|| dataReadFromFile.equals("")) {
						return;
					}

					JSONObject oldObject = null;
					// Loading through loadVisitorKeys means expired, used-up and disabled local
					// keys are already dropped, and possibly re-saved, before merging.
					JSONArray oldArray = loadVisitorKeys(filePath);
					if (oldArray == null)
						oldArray = new JSONArray();

					JSONArray newArray = new JSONArray(dataReadFromFile);

					for (int i = 0; i < newArray.length(); i++) {
						JSONObject newObject = (JSONObject) newArray.get(i);
						int foundIndex = -1;
						for (int j = 0; j < oldArray.length(); j++) {
							oldObject = (JSONObject) oldArray.get(j);
							// Keys are matched by integer id. A repeated id later in newArray
							// matches whatever the earlier one put or replaced.
							if (newObject.getInt("id") == oldObject.getInt("id")) {
								foundIndex = j;
								break;
							}
						}
						// An enabled server key replaces the local entry wholesale, remain_times
						// included; a disabled one deletes it.
						if (foundIndex != -1) {
							// 说明新的和旧的有重复，应该更新
							if (newObject.getInt("enable") == 1)// 该钥匙使能
							{
								oldArray.put(foundIndex, newObject);
							} else// 该钥匙未启用，移除
							{
								oldArray.remove(foundIndex);
							}
						} else {
							// 说明有新增的钥匙 在旧钥匙列表中没有找到，则把该键添加到旧钥匙列表
							oldArray.put(newObject);
						}
					}

					// The merged list overwrites visitor_keys.txt in full. Any exception,
					// including a malformed server list, is printed and leaves the file unchanged.
					dataString = oldArray.toString();
					dataString = crypt
							.encrypt(dataString, "YOUR_CRYPT_KEY",
									"YOUR_CRYPT_IV");
					writeFile(filePath, "visitor_keys.txt", dataString, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// A null object empties the file, which loadVisitorKeys then reads as no keys.
			writeFile(filePath, "visitor_keys.txt", "", false);
		}
	}

	public void saveVisitorKeys(JSONArray array, String filePath) {
		// encryptText returns "" when the cipher cannot be set up, in which case the file is
		// emptied.
		String data = encryptText(array.toString());
		writeFile(filePath, "visitor_keys.txt", data, false);
	}

	public void pruneAndSaveVisitorKeys(List<MyVisitor_key> keys,
			String filePath) {
		// Removes disabled (enable 0), used-up (remainTimes 0) and expired keys from the caller's
		// own list in place, stepping i back after each removal so no element is skipped.
		for (int i = 0; i < keys.size(); i++) {
			MyVisitor_key singleKey = keys.get(i);
			long currentTime = System.currentTimeMillis() / 1000;
			long endTime = singleKey.endTime;
			int remainTimes = singleKey.remainTimes;
			int enable = singleKey.enable;
			if (enable == 0 || remainTimes == 0 || endTime < currentTime) {
				keys.remove(i);
				i--;
			}
		}
		try {
			// Gson serializes the remaining MyVisitor_key objects; rebuilding a JSONArray from
			// that text means a non-array result throws JSONException and nothing is written.
			String data = new JSONArray(new Gson().toJson(keys)).toString();
			data = encryptText(data);
			writeFile(filePath, "visitor_keys.txt", data, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveErrorLog(String log) {
		// Overwrites ERRORLOG under the directory path held in MySdk.baseUrl, so only the latest
		// log is kept.
		writeFile(MySdk.baseUrl, "ERRORLOG", log, false);
	}

	public void saveTakeLog(String log) {
		// Appends, so TAKELOG accumulates entries until deleteTakeLog removes it after a
		// successful upload.
		writeFile(Definition.STORAGE_DIR_PATH, "TAKELOG", log, true);
	}

	/**
	 * 保存图片
	 */
	public void saveBitmap(Bitmap bitmap, String name, String dirpath)
			throws IOException {
		// Only the last directory level is created, as in createFile.
		File file = new File(dirpath);
		if (!file.exists()) {
			file.mkdir();
		}
		File dir = new File(dirpath + name);
		if (!dir.exists()) {
			dir.createNewFile();
		}
		// Opening the FileOutputStream truncates an existing file, so an earlier image with the
		// same name is replaced; PNG is lossless, so the quality value 100 has no effect.
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(dir));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 删除本地文件夹中的内容(同时删除文件，和目录中的文件)
	 * 
	 * @param filePath
	 *            路径
	 * @return 存在子目录时返回 true 否则返回 false
	 */
	public static boolean deleteDirectoryContents(String filePath) {
		boolean flag = false;
		File dirFile = new File(filePath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists()) {
			return flag;
		}
		if (!dirFile.isDirectory()) {
			return flag;
		}
		// list returns bare names, so each is rejoined with the path, adding a separator only when
		// filePath lacks a trailing one.
		String[] tempList = dirFile.list();
		for (int i = 0; i < tempList.length; i++) {
			File temp = null;

			if (filePath.endsWith(File.separator)) {
				temp = new File(filePath + tempList[i]);
			} else {
				temp = new File(filePath + File.separator + tempList[i]);
			}
			// Files are deleted directly. Subdirectories are emptied by recursion and left in
			// place, and flag turns true, so the return value reports whether any subdirectory was
			// seen, not whether deletion succeeded.
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				deleteDirectoryContents(filePath + "/" + tempList[i]);
				flag = true;
			}
		}
		return flag;
	}

	public static void deleteDirectory(String folderPath) {
		try {
			// Contents go first because File.delete removes a directory only when it is empty.
			deleteDirectoryContents(folderPath);
			String filePath = folderPath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定路径的文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public void deleteFileIfExists(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				String path = filePath.toString();
				File myFilePath = new File(path);
				myFilePath.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteUserFiles(String filePath) {
		// Clears stored user info and visitor keys for one user directory; the token, shop key and
		// cart files are kept.
		deleteFileIfExists(filePath + "userinfo.txt");
		deleteFileIfExists(filePath + "visitor_keys.txt");
	}

	/**
	 * 加密
	 */
	public String encryptText(String text) {
		// Returns "" when the cipher cannot be set up, so callers store an empty string instead of
		// failing.
		String result = "";
		try {
			CryptLib crypt = new CryptLib();
			result = crypt.encrypt(text,
					"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密
	 */
	public String decryptText(String text) {
		String result = "";
		// text must be non-null; empty input returns "" without using CryptLib.
		if (!text.isEmpty() && !text.equals("")) {
			try {
				CryptLib crypt = new CryptLib();
				text = crypt.decrypt(text,
						"YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
				result = text;
			} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void uploadCrashLog(String crashLog, String phoneNumber) {
		// Phone number and crash text are encrypted together by NetUtils.encryptMap and posted as
		// one form body to the crash endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phoneNumber);
		params.put("crash", crashLog);
		String encString = NetUtils.encryptMap(params);
		NetUtils.postForm(MySdk.baseUrl + "crash", encString, new Callback() {

			@Override
			public void onResponse(Response httpResponse) throws IOException {
				// The reply body is encrypted too and is decrypted by NetUtils before JSON
				// parsing.
				String response = httpResponse.body().string();
				response = NetUtils.decrypt(response);
				try {
					JSONObject result = new JSONObject(response);
					String code = result.getString("code");
					code.equals("100");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Request request, IOException e) {

			}
		});
	}

	public boolean fileExists(String fileUrl) {
		File file = new File(fileUrl);
		return file.exists();
	}

	public boolean isExistTakeLog() {
		// The same path that saveTakeLog appends to and readTakeLog reads.
		return fileExists(Definition.STORAGE_DIR_PATH + "TAKELOG");
	}

	public String readTakeLog() {
		return readFile(Definition.STORAGE_DIR_PATH, "TAKELOG");
	}

	public void deleteTakeLog() {
		deleteFileIfExists(Definition.STORAGE_DIR_PATH + "TAKELOG");
	}

	public void uploadSdkLog(String log, final Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The final character of log is cut off before sending, e.g. "xyz" is sent as "xy", so log
		// must be non-empty.
		params.put("log", log.substring(0, log.length() - 1));
		params.put("package_name", context.getPackageName());
		params.put("sdk_version", "1.53");

		NetUtils.postForm(MySdk.baseUrl + "sdkkeylog", NetUtils.encryptMap(params),
				new Callback() {

					@Override
					public void onResponse(Response response) throws IOException {
						String json = response.body().string();
						if (json != null) {
							json = NetUtils.decrypt(json);

							try {
								JSONObject reuslt = new JSONObject(json);
								String code = reuslt.getString("code");
								// Code "100" means the server accepted the log, so the local
								// TAKELOG is deleted and not sent again; with other codes it stays
								// for a later upload.
								if (code.equals("100")) {
									deleteTakeLog();
								} else if (code.equals("-666"))
								{
									saveAccountData(null,
											Definition.STORAGE_DIR_PATH);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {

					}
				});
	}

	public static HashMap<String, String> buildEncryptedParams(
			Map<String, Object> params) {
		// The map is serialized as one JSON object, encrypted and placed under the single form key
		// "jiami_data"; null comes back when the cipher cannot be set up.
		JSONObject jsonObject = new JSONObject(params);
		String json = "";
		try {
			CryptLib crypt = new CryptLib();
			json = crypt.encrypt(
					jsonObject.toString(), "YOUR_CRYPT_KEY",
					"YOUR_CRYPT_IV");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		}
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("jiami_data", json);
		return hashMap;
	}

	public static byte hexCharsToByte(char[] hexChars) {
		String hexString = "0123456789abcdef";
		// Converts two lowercase hex characters by their positions in the digit string, e.g. "a5"
		// gives 10<<4 = 160 plus 5 = 165, cast to byte 0xA5. Only lowercase digits are accepted;
		// any other character maps to -1.
		byte high = (byte) hexString.indexOf(hexChars[0]);
		high = (byte) (high << 4);
		byte low = (byte) hexString.indexOf(hexChars[1]);
		byte result = (byte) (high + low);
		return result;
	}

	/**
	 * 生成带时间的校验码
	 * 
	 * @param extraLockId
	 *            门锁ID
	 * @param intervalSec
	 *            相对当前时间的时间差 单位秒
	 */
	public static String generateTimedCode(String extraLockId, long intervalSec) {
		boolean flag = true;
		// Long.MIN_VALUE marks no time offset: the offset becomes 0 and the flag bit in the minute
		// field stays clear.
		if (intervalSec == Long.MIN_VALUE) {
			flag = false;
			intervalSec = 0;
		}

		byte[] hexData = new byte[8];
		// Reads two hex characters at a time and writes each of the first three bytes twice in
		// reverse order, e.g. "0a1b2c" gives 2c 1b 0a 2c 1b 0a in bytes 0..5. Later pairs are
		// ignored, and an odd length makes substring throw.
		for (int i = 0; i < extraLockId.length(); i += 2) {
			String hexSubString = extraLockId.substring(i, i + 2);
			char[] hexChars = hexSubString.toCharArray();
			byte byteValue = hexCharsToByte(hexChars);
			switch (i) {
			case 0:
				hexData[5] = byteValue;
				hexData[2] = byteValue;
				break;
			case 2:
				hexData[4] = byteValue;
				hexData[1] = byteValue;
				break;
			case 4:
				hexData[3] = byteValue;
				hexData[0] = byteValue;
				break;
			default:
				break;
			}
		}

		long currentSec = System.currentTimeMillis() / 1000;

		currentSec += intervalSec;

		// Minute of the UTC day, 0..1439, e.g. 3725 seconds past midnight gives 62.
		int minuteDiff = (int) ((currentSec / 60) % 1440);

		// Seconds within the minute fill byte 6, with byte 7 zero, so the block changes every
		// second.
		byte lowSecond = (byte) (currentSec % 60);
		hexData[6] = lowSecond;
		hexData[7] = 0;

		Tea crypt = new Tea();
		byte[] encryptedBytes = crypt.encrypt(hexData, 0,
				Definition.ENCRYPT_KEY_WORDS_A, 32);
		// Only a CRC16 of the Tea ciphertext is kept, printed as four lowercase hex digits.
		int crc16 = CRC16.calculateCrc16(encryptedBytes);

		String crc16String = String.format("%04x", crc16);

		// The minute shifts left and the flag fills bit 0, e.g. 62 → 124 → 125 = "07d". The
		// maximum 1439 gives 2879 = "b3f", so the suffix always fits three hex digits.
		minuteDiff <<= 1;
		if (flag) {
			minuteDiff |= 1;
		}

		String minuteDiffString = String.format("%03x", minuteDiff);

		String result = crc16String + minuteDiffString;

		return result;
	}

	/***
	 * 合成加密指令
	 **/
	public static String makeCipherHex(byte type, String lockId, Object data,
			long intervalSec) {
		byte[] codeData = new byte[8];

		// Byte 0 carries the command type; bytes 4..7 are filled per type below.
		codeData[0] = type;

		// Lock ID bytes go reversed into bytes 3, 2, 1, e.g. "0a1b2c" puts 0a at 3, 1b at 2 and 2c
		// at 1.
		for (int i = 0; i < lockId.length(); i += 2) {
			String hexSubString = lockId.substring(i, i + 2);
			char[] hexChars = hexSubString.toCharArray();
			byte byteValue = hexCharsToByte(hexChars);
			codeData[3 - i / 2] = byteValue;
		}

		switch (type) {

		case 2:

			// Type 2 fills bytes 4..7 with random data.
			Random random = new SecureRandom();
			byte[] rand = new byte[4];
			random.nextBytes(rand);
			for (int i = 0; i < rand.length; i++) {
				codeData[4 + i] = rand[i];
			}
			break;
		case 3:
		case 6:
			// 获取时间
			long timeData = System.currentTimeMillis() / 1000 + intervalSec;
			for (int i = 0; i < 4; i++) {
				codeData[4 + i] = (byte) (timeData & 0xFF);
				timeData >>>= 8;
			}
			break;
		case 0:

			// Type 0 expects data as a lowercase hex string of up to three bytes, written reversed
			// into bytes 6, 5, 4, with byte 7 random.
			for (int i = 0; i < data.toString().length(); i += 2) {
				String hexSubString = data.toString().substring(i, i + 2);
				char[] hexChars = hexSubString.toCharArray();
				byte byteValue = hexCharsToByte(hexChars);
				codeData[6 - i / 2] = byteValue;
			}

			Random random6 = new SecureRandom();
			byte[] random6Byte = new byte[1];
			random6.nextBytes(random6Byte);
			int[] intArray = { 0 };
			for (int i : intArray) {
				codeData[7] = random6Byte[i];
			}
			break;
		case 8:
			// Type 8 expects a byte[] of at most two bytes for bytes 4..5, followed by two random
			// bytes at 6..7.
			byte[] userData = (byte[]) data;
			for (int i = 0; i < userData.length; i++) {
				codeData[4 + i] = userData[i];
			}

			Random randomTwo = new SecureRandom();
			byte[] rand2 = new byte[2];
			randomTwo.nextBytes(rand2);
			for (int i = 0; i < rand2.length; i++) {
				codeData[6 + i] = rand2[i];
			}
			break;
		case 4:
			// Type 4 expects data as a Byte object; any other type makes the cast throw.
			codeData[4] = (Byte) data;

			Random randomThree = new SecureRandom();
			byte[] rand3 = new byte[3];
			randomThree.nextBytes(rand3);
			for (int i = 0; i < rand3.length; i++) {
				codeData[5 + i] = rand3[i];
			}
			break;
		case 112:
		case 113:
			// Types 112 and 113 (0x70, 0x71) are split: the high nibble 7 replaces byte 0 and the
			// low nibble, 0 or 1, goes to byte 4.
			codeData[0] = (byte) ((type >>> 4) & 0x0F);
			codeData[4] = (byte) (type & 0x0f);

			// 获取三位随机数
			Random randomFour = new SecureRandom();
			byte[] rand4 = new byte[3];
			randomFour.nextBytes(rand4);
			for (int i = 0; i < rand4.length; i++) {
				codeData[5 + i] = rand4[i];
			}

			break;
		default:
			break;
		}
		Tea crypt = new Tea();
		// Tea-encrypts the block with Definition.ENCRYPT_KEY_WORDS_A, and each resulting byte is
		// printed as two lowercase hex digits.
		byte[] encryptedBytes = crypt.encrypt(codeData, 0,
				Definition.ENCRYPT_KEY_WORDS_A, 32);

		String result = "";
		for (byte b : encryptedBytes) {
			result += String.format("%02x", b);
		}
		return result;
	}

	/***
	 * 组装合并数据
	 **/
	public static byte[] buildPacket(byte[] encData) {
		// Frame layout: 4 header bytes, 4 zero bytes, the 8 cipher bytes reversed at 8..15, 0x03
		// at 16 and an XOR checksum at 17; encData must hold 8 bytes.
		byte[] data = new byte[18];
		int j = 0;
		data[j++] = (byte) 0x55;
		data[j++] = (byte) 0xAA;
		data[j++] = (byte) 0x12;
		data[j++] = (byte) (0x00 | 0xC5);
		for (int i = 0; i < 4; i++) {
			data[j++] = 0;
		}

		for (int i = 0; i < encData.length; i++) {
			data[j++] = encData[7 - i];
		}

		data[data.length - 2] = 0x03;
		// The checksum slot is still zero here, and xorChecksum skips the last byte in any case.
		data[data.length - 1] = xorChecksum(data);

		return data;
	}

	public static byte[] encryptWithTea(byte[] keyData, byte[] originData) {
		// 加密
		Tea crypt = new Tea();
		// Stage one treats the first 40 bytes of originData as five 8-byte blocks, each reversed
		// and Tea-encrypted with ENCRYPT_KEY_WORDS_C; originData must hold at least 40 bytes.
		byte[] bt1 = new byte[40];

		for (int i = 0; i < bt1.length / 8; i++) {
			byte[] bt = new byte[8];
			for (int j = 0; j < bt.length; j++) {
				bt[j] = originData[bt.length - 1 - j + i * 8];
			}
			byte[] enCodeBt;
			enCodeBt = crypt.encrypt(bt, 0, Definition.ENCRYPT_KEY_WORDS_C, 32);

			for (int k = 0; k < enCodeBt.length; k++) {
				bt1[i * 8 + k] = enCodeBt[k];
			}
		}

		// Stage two re-encrypts each block under a key whose last two words come from keyData, so
		// the same data gives different output per keyData.
		int[] keyArray = deriveTeaKey(keyData);

		byte[] bt2 = new byte[40];

		for (int i = 0; i < bt2.length / 8; i++) {
			byte[] bt = new byte[8];
			for (int j = 0; j < bt.length; j++) {
				bt[j] = bt1[i * 8 + j];
			}
			byte[] enCodeBt = crypt.encrypt(bt, 0, keyArray, 32);

			for (int k = 0; k < enCodeBt.length; k++) {
				bt2[i * 8 + k] = enCodeBt[k];
			}
		}
		return bt2;
	}

	/***
	 * 得到exclusive or结果 即异或
	 **/
	public static byte xorChecksum(byte[] data) {
		// XORs every byte except the last, which is where buildPacket stores the result, e.g.
		// {0x01, 0x02, 0x00} gives 0x03. A one-byte array gives 0.
		byte result = 0;
		for (int i = 0; i < data.length - 1; i++) {
			if (i == 0) {
				result = data[i];
			} else {
				result ^= data[i];
			}
		}
		return result;
	}

	public static byte[] buildSettingPacket(String shopId,
			String six, String lockOrMailBoxId, long intervalSec, byte type) {
		// 40-byte block: header 01 01 01, a mode byte at 3, shop ID at 4..7, lock or mailbox ID at
		// 8..11, zeros at 12..19, a 64-bit mask at 20..27, a timestamp at 28..31 and zeros at
		// 32..39.
		byte[] codeData = new byte[40];
		codeData[0] = (byte) 0x01;
		codeData[1] = (byte) 0x01;
		codeData[2] = (byte) 0x01;

		switch (type) {
		// Type 100 sets mode 1 and forces six to "0"; types 0 and 1 use mode 0; type 4 uses mode
		// 5; others leave 0.
		case 100:
			codeData[3] = 1;
			six = "0";
			break;
		case 0:
		case 1:
			codeData[3] = 0;
			break;
		case 4:
			codeData[3] = 5;
			break;
		default:
			break;
		}

		byte[] shopIdByte = new byte[4];
		shopIdByte[0] = 0;
		// Up to three lowercase hex bytes follow a leading zero byte, e.g. "0a1b2c" gives 00 0a 1b
		// 2c.
		for (int i = 0; i < shopId.length(); i += 2) {
			String hexSubString = shopId.substring(i, i + 2);
			char[] hexChars = hexSubString.toCharArray();
			byte byteValue = hexCharsToByte(hexChars);
			shopIdByte[i / 2 + 1] = byteValue;
		}

		for (int i = 0; i < shopIdByte.length; i++) {
			codeData[4 + i] = shopIdByte[i];
		}

		// 邮箱或门锁ID
		byte[] mailBoxIdByte = new byte[4];
		mailBoxIdByte[0] = 0;
		// Same layout as the shop ID, written to bytes 8..11.
		for (int i = 0; i < lockOrMailBoxId.length(); i += 2) {
			String hexSubString = lockOrMailBoxId.substring(i, i + 2);
			char[] hexChars = hexSubString.toCharArray();
			byte byteValue = hexCharsToByte(hexChars);
			mailBoxIdByte[i / 2 + 1] = byteValue;
		}

		for (int i = 0; i < mailBoxIdByte.length; i++) {
			codeData[8 + i] = mailBoxIdByte[i];
		}

		// 空格
		byte[] blankData = new byte[4];
		for (int i = 0; i < blankData.length; i++) {
			codeData[12 + i] = blankData[i];
		}

		byte[] newPasswordData = new byte[4];
		for (int i = 0; i < newPasswordData.length; i++) {
			codeData[16 + i] = newPasswordData[i];
		}

		long oneDecode = 0;
		long exponent = 1;
		if (type != 4) {
			// six is a 1-based bit position: "3" gives shift 2 and mask 4. For type 100 the shift
			// is -1, which Java masks to 63, giving 0x8000000000000000.
			int shiftWeight = Integer.parseInt(six) - 1;
			exponent = 1L << shiftWeight;

			oneDecode = exponent;
		} else {
			// 门锁管理时所有位设为 1
			oneDecode = -1;
		}

		// 写入开锁码
		byte[] oneData = new byte[8];
		// The mask goes most significant byte first and ends at byte 27, e.g. mask 4 puts 0x04 at
		// 27 and zeros at 20..26.
		for (int i = 0; i < oneData.length; i++) {
			byte byteValue = (byte) (oneDecode & 0xFF);
			oneData[oneData.length - 1 - i] = byteValue;
			oneDecode >>>= 8;
			codeData[27 - i] = byteValue;
		}

		// 写入时间
		if (intervalSec == Long.MIN_VALUE) {
			for (int i = 0; i < 4; i++) {
				codeData[28 + i] = (byte) 0;
			}
		} else {
			long timeData = System.currentTimeMillis() / 1000 + intervalSec;
			for (int i = 0; i < 4; i++) {
				codeData[28 + i] = (byte) (timeData & 0xFF);
				timeData >>>= 8;
			}
		}
		return codeData;
	}

	public static byte[] buildBluetoothPacket(
			BluetoothSettingData bluetoothSettingData) {
		// 40-byte block with header 01 01 02 and the type at byte 3. The rest depends on the type,
		// and bytes 8..11 are always overwritten at the end with the delegation code.
		byte[] codeData = new byte[40];
		codeData[0] = (byte) 0x01;
		codeData[1] = (byte) 0x01;
		codeData[2] = (byte) 0x02;

		// SwitchType
		codeData[3] = (byte) (bluetoothSettingData.type & 0x00FF);

		// 随机数，后三字节为 ownerCode
		Random randomSix = new SecureRandom();
		// Byte 0 of this array stays random and bytes 1..3 take up to three lowercase hex bytes of
		// ownerCode, landing at codeData 4..7.
		byte[] rand6 = new byte[4];
		randomSix.nextBytes(rand6);

		for (int i = 0; i < bluetoothSettingData.ownerCode.length(); i += 2) {
			String hexSubString = bluetoothSettingData.ownerCode.substring(i,
					i + 2);
			char[] hexChars = hexSubString.toCharArray();
			byte byteValue = hexCharsToByte(hexChars);
			rand6[i / 2 + 1] = byteValue;
		}

		for (int i = 0; i < rand6.length; i++) {
			codeData[4 + i] = rand6[i];
		}

		// 4字节delegationCode
		byte[] delegationCodeData = new byte[4];
		delegationCodeData[0] = 0;
		// 空格
		byte[] blankData = new byte[4];
		for (int i = 0; i < blankData.length; i++) {
			codeData[12 + i] = blankData[i];
		}

		String target;
		// Type 0: target is a hex String filling delegation bytes 0..2 plus a random byte 3,
		// copied to 16..19. Bytes 20..31 are zero, 32..37 random, and 38 and 39 hold floorNo and
		// keyIndex.
		if (bluetoothSettingData.type == (byte) 0) {
			target = (String) bluetoothSettingData.target;
			for (int i = 0; i < target.length(); i += 2) {
				String hexSubString = target.substring(i, i + 2);
				char[] hexChars = hexSubString.toCharArray();
				byte byteValue = hexCharsToByte(hexChars);
				delegationCodeData[i / 2 + 0] = byteValue;
			}
			Random randomSeven = new SecureRandom();
			byte[] seven = new byte[1];
			randomSeven.nextBytes(seven);
			delegationCodeData[3] = seven[0];

			for (int i = 0; i < delegationCodeData.length; i++) {
				codeData[16 + i] = delegationCodeData[i];
			}
			for (int i = 0; i < 8; i++) {
				codeData[20 + i] = 0;
			}

			for (int i = 0; i < 4; i++) {
				codeData[28 + i] = 0;
			}

			byte[] finalOneData = new byte[6];
			randomSeven.nextBytes(finalOneData);

			for (int i = 0; i < finalOneData.length; i++) {
				codeData[32 + i] = finalOneData[i];
			}
			codeData[38] = bluetoothSettingData.floorNo;
			codeData[39] = bluetoothSettingData.keyIndex;
		} else {
			// Type 4: target must be a Byte, stored at 16 among random bytes at 8..15, 17..19 and
			// 20..39.
			if (bluetoothSettingData.type == (byte) 4) {

				// 随机8个byte
				Random diffData = new SecureRandom();
				byte[] need8Bytes = new byte[8];
				diffData.nextBytes(need8Bytes);

				for (int i = 0; i < need8Bytes.length; i++) {
					codeData[8 + i] = need8Bytes[i];
				}

				codeData[16] = (Byte) bluetoothSettingData.target;

				// 随机3个byte
				Random diffData1 = new SecureRandom();
				byte[] need3Bytes = new byte[3];
				diffData1.nextBytes(need3Bytes);

				for (int i = 0; i < need3Bytes.length; i++) {
					codeData[17 + i] = need3Bytes[i];
				}
				// 随机20个byte
				Random diffData2 = new SecureRandom();
				byte[] need20Bytes = new byte[20];
				diffData2.nextBytes(need20Bytes);

				for (int i = 0; i < need20Bytes.length; i++) {
					codeData[20 + i] = need20Bytes[i];
				}
			} else if (bluetoothSettingData.type == (byte) 112
					|| bluetoothSettingData.type == (byte) 113) {

				// Types 112 and 113 put the high nibble 7 at byte 3 and the low nibble at byte 16,
				// with the same random filling as type 4.
				codeData[3] = (byte) ((bluetoothSettingData.type >>> 4) & 0x00FF);
				// 随机8个byte
				Random diffData = new SecureRandom();
				byte[] need8Bytes = new byte[8];
				diffData.nextBytes(need8Bytes);

				for (int i = 0; i < need8Bytes.length; i++) {
					codeData[8 + i] = need8Bytes[i];
				}

				codeData[16] = (byte) (bluetoothSettingData.type & 0x0F);
				// 随机3个byte
				Random diffData1 = new SecureRandom();
				byte[] need3Bytes = new byte[3];
				diffData1.nextBytes(need3Bytes);

				for (int i = 0; i < need3Bytes.length; i++) {
					codeData[17 + i] = need3Bytes[i];
				}
				// 随机20个byte
				Random diffData2 = new SecureRandom();
				byte[] need20Bytes = new byte[20];
				diffData2.nextBytes(need20Bytes);

				for (int i = 0; i < need20Bytes.length; i++) {
					codeData[20 + i] = need20Bytes[i];
				}
			} else if (bluetoothSettingData.type == (byte) 2) {
				// 随机28个byte
				Random diffData = new SecureRandom();
				// Type 2 fills bytes 12..39 with random data.
				byte[] need28Bytes = new byte[28];
				diffData.nextBytes(need28Bytes);
				for (int i = 0; i < need28Bytes.length; i++) {
					codeData[12 + i] = need28Bytes[i];
				}
			} else if (bluetoothSettingData.type == (byte) 3
					|| bluetoothSettingData.type == (byte) 6) {
				// 随机数
				Random randomFour = new SecureRandom();
				byte[] rand4 = new byte[4];
				randomFour.nextBytes(rand4);
				for (int i = 0; i < rand4.length; i++) {
					codeData[12 + i] = rand4[i];
				}

				// 写入时间
				if (bluetoothSettingData.timeDiff == Long.MIN_VALUE) {
					for (int i = 0; i < 4; i++) {
						codeData[16 + i] = (byte) 0;
					}
				} else {
					long timeData = System.currentTimeMillis() / 1000
							+ bluetoothSettingData.timeDiff;
					for (int i = 0; i < 4; i++) {
						codeData[16 + i] = (byte) (timeData & 0xFF);
						timeData >>>= 8;
					}
				}

				// 随机数
				Random randomTwenty = new SecureRandom();
				byte[] rand20 = new byte[20];
				randomTwenty.nextBytes(rand20);
				for (int i = 0; i < rand20.length; i++) {
					codeData[20 + i] = rand20[i];
				}
			}
			// The "000000" marker sends every type other than 0 to the all-random delegation code
			// below.
			target = "000000";
		}

		// 4字节delegationCode
		if (!target.equals("000000")) {
			// 首字节随机
			byte[] rand1 = new byte[1];
			// For type 0 the code at 8..11 is a random byte then the target bytes, e.g. "0a1b2c"
			// gives rr 0a 1b 2c.
			randomSix.nextBytes(rand1);
			delegationCodeData[0] = rand1[0];

			for (int i = 0; i < target.length(); i += 2) {
				String hexSubString = target.substring(i, i + 2);
				char[] hexChars = hexSubString.toCharArray();
				byte byteValue = hexCharsToByte(hexChars);
				delegationCodeData[i / 2 + 1] = byteValue;
			}
		} else {
			// 随机数
			randomSix.nextBytes(delegationCodeData);
		}

		// Written last, so it replaces what a type branch put at 8..11, e.g. the first four of
		// type 4's eight random bytes.
		for (int i = 0; i < delegationCodeData.length; i++) {
			codeData[8 + i] = delegationCodeData[i];
		}

		return codeData;
	}

	// 生成随机字符串 字母+数字
	public static String getRandomString(int length) {
		// Each character comes uniformly from 26 lowercase letters and 10 digits via SecureRandom;
		// length 0 gives "".
		String str = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(36);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}

	public static String buildQueryString(Map<String, String> params) {
		// The TreeSet sorts keys in natural String order and pairs are joined with "&", e.g. {b=2,
		// a=1} gives "a=1&b=2". Values are not URL-encoded, and null prints as "null".
		TreeSet<String> keySet = new TreeSet<String>(params.keySet());
		Iterator<String> iterator = keySet.iterator();
		StringBuffer stringBuffer = new StringBuffer();
		while (iterator.hasNext()) {
			String key = iterator.next();
			params.get(key);
			stringBuffer.append(key + "=" + params.get(key));
			if (iterator.hasNext()) {
				stringBuffer.append("&");
			}
		}
		return stringBuffer.toString();
	}

	private static int[] deriveTeaKey(byte[] keyData) {
		// Words 0 and 1 come from Definition.ENCRYPT_KEY_WORDS_B. Words 2 and 3 pack keyData 0..3
		// and 4..7 little-endian, e.g. 01 02 03 04 gives 0x04030201. The masks stop sign extension
		// of negative bytes from spilling into higher bits, and keyData must hold at least 8
		// bytes.
		byte display0 = keyData[0];
		byte display1 = keyData[1];
		byte display2 = keyData[2];
		byte display3 = keyData[3];

		int key0 = Definition.ENCRYPT_KEY_WORDS_B[0];
		int key1 = Definition.ENCRYPT_KEY_WORDS_B[1];
		int key2 = display0 & 0x000000FF | display1 << 8 & 0x0000FF00
				| display2 << 16 & 0x00FF0000 | display3 << 24 & 0xFF000000;

		byte display4 = keyData[4];
		byte display5 = keyData[5];
		byte display6 = keyData[6];
		byte display7 = keyData[7];

		int key3 = display4 & 0x000000FF | display5 << 8 & 0x0000FF00
				| display6 << 16 & 0x00FF0000 | display7 << 24 & 0xFF000000;

		int[] key = new int[4];
		key[0] = key0;
		key[1] = key1;
		key[2] = key2;
		key[3] = key3;
		return key;
	}
}
