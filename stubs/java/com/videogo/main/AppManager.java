// Stand-in for the camera SDK's AppManager (not served by any registry).
package com.videogo.main;

import android.content.Context;

import com.hik.CASClient.CASClient;
import com.hik.RtspClient.RtspClient;
import com.hik.TTSClient.TTSClient;
import com.hik.streamclient.StreamClient;
import com.videogo.util.ConnectionDetector;

import org.MediaPlayer.PlayM4.Player;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Holds the native clients (player, CAS, stream server, RTSP, talk) and the phone's network state.
 */
public class AppManager {
	public static final int ISP_TYPE_DIANXIN = 1;

	/** The cloud's STUN server, at this machine. */
	public static class ServerInfo {
		public String getStun1Addr() {
			return "127.0.0.1";
		}

		public int getStun1Port() {
			return 6002;
		}
	}

	private static final AppManager INSTANCE = new AppManager();

	private final Player player = new Player();
	private final CASClient casClient = new CASClient();
	private final StreamClient streamClient = new StreamClient();
	private final RtspClient rtspClient = new RtspClient();
	private final TTSClient ttsClient = new TTSClient();
	private final ServerInfo serverInfo = new ServerInfo();
	private Context context;
	private int netType;

	public static AppManager getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
		refreshNetType();
	}

	public void refreshNetType() {
		if (context != null) {
			netType = ConnectionDetector.getConnectionType(context);
		}
	}

	public Player getPlaySDKInstance() {
		return player;
	}

	public CASClient getCASClientSDKInstance() {
		return casClient;
	}

	public StreamClient getStreamClientSDKInstance() {
		return streamClient;
	}

	public RtspClient getRtspClientSDKInstance() {
		return rtspClient;
	}

	public TTSClient getTTSClientSDKInstance() {
		return ttsClient;
	}

	public int getNetType() {
		return netType;
	}

	/** The phone's ISP is not known here, so the given default is used. */
	public int getPlayISPType(int defaultType) {
		return defaultType;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public static String getInetAddress(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
