// Stand-in for the camera SDK's GenerateFilePath (not served by any registry): the thumbnail path beside a capture ("<dir>/thumbnails/<name>").
package com.videogo.util;

import java.io.File;

public class GenerateFilePath {
	public static String generateThumbnailPath(String path) {
		File file = new File(path);
		File dir = new File(file.getParentFile(), "thumbnails");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, file.getName()).getPath();
	}
}
