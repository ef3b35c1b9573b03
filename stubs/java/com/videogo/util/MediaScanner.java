// Stand-in for the camera SDK's MediaScanner (not served by any registry): hands a new file to Android's media scanner.
package com.videogo.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String path, String type) {
		String mime = "jpg".equals(type) ? "image/jpeg" : "video/" + type;
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mime }, null);
	}
}
