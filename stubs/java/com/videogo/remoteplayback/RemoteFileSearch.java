// Stand-in for the camera SDK's RemoteFileSearch (not served by any registry): the recordings a search found.
package com.videogo.remoteplayback;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileSearch {
	private final List<RemoteFileInfo> fileList = new ArrayList<RemoteFileInfo>();
	private boolean abort;

	public List<RemoteFileInfo> getFileList() {
		return fileList;
	}

	public void setAbort() {
		abort = true;
	}
}
