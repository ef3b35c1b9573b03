// Stand-in for the native player library's PlayerCallBack (not served by any registry): the decoded-picture callback.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {
	public interface PlayerDisplayCB {
		void onDisplay(int port, byte[] data, int len, int width, int height, int stamp, int type, int reserved);
	}
}
