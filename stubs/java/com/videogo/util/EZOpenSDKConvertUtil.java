// Stand-in for the camera SDK's EZOpenSDKConvertUtil (not served by any registry): the app's recording types to the player's.
package com.videogo.util;

import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.remoteplayback.CloudFileEx;
import com.videogo.remoteplayback.RemoteFileInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EZOpenSDKConvertUtil {
	public static void convertEZCloudFile2CloudFileEx(CloudFileEx out, EZCloudRecordFile in) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		out.setStartTime(format.format(in.getStartTime().getTime()));
		out.setStopTime(format.format(in.getStopTime().getTime()));
		out.setKeyChecksum(in.getKeyChecksum());
		out.setDownloadPath(in.getDownloadPath());
	}

	public static void convertEZDeviceRecordFile2RemoteFileInfo(RemoteFileInfo out, EZDeviceRecordFile in) {
		out.setStartTime(in.getStartTime());
		out.setStopTime(in.getStopTime());
	}
}
