// Stand-in for the camera SDK's Utils (not served by any registry): time, text and picture helpers the player code calls.
package com.videogo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.videogo.exception.InnerException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {
	/** "yyyyMMddHHmmss" to a Calendar; null when the text is not such a time. */
	public static Calendar convert14Calender(String time) {
		if (time == null || time.length() != 14) {
			return null;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean isIp(String s) {
		return s != null && s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+");
	}

	public static boolean isBlankExt(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	/** Loudness 0-100 of 16-bit little-endian PCM: the mean absolute sample against full scale. */
	public static int getVoiceVolume(byte[] data, int size) {
		int n = Math.min(size, data == null ? 0 : data.length) / 2;
		if (n == 0) {
			return 0;
		}
		long sum = 0;
		for (int i = 0; i < n; i++) {
			sum += Math.abs((short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8)));
		}
		return (int) (sum * 100 / n / 32768);
	}

	/** Writes the JPEG to picturePath and a copy shrunk to a quarter of the screen width to thumbPath. */
	public static void saveCapturePictrue(String picturePath, String thumbPath, byte[] jpeg, int jpegLen, int width,
			int height, Resources res, int screenWidth) throws InnerException {
		try (FileOutputStream out = new FileOutputStream(picturePath)) {
			out.write(jpeg, 0, jpegLen);
		} catch (IOException e) {
			throw new InnerException("save picture fail " + e.getMessage());
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpegLen);
		if (bitmap == null) {
			throw new InnerException("decode picture fail");
		}
		int thumbWidth = Math.max(1, screenWidth / 4);
		int thumbHeight = Math.max(1, thumbWidth * height / Math.max(1, width));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
		try (FileOutputStream out = new FileOutputStream(thumbPath)) {
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			throw new InnerException("save thumbnail fail " + e.getMessage());
		}
	}
}
