/*
 * Maintains one TCP session to a server. connect opens the socket, starts a ReaderThread and a
 * WriterThread over it and sends a register request; login then sends the gateway request and
 * schedules HeartbeatTask. setRegisterInfo must be called first, because register, login and the
 * DES key all read the device ID from it. Outgoing packets go through the writer queue and replies
 * come back through the reader. Any failure ends in fireDisconnected, which releases everything
 * before notifying listeners.
 */
package cc.talletro.ihome.wan.core.socket;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.interal.AbstractConnection;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.DesUtil;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;
import cc.talletro.ihome.wan.util.TaskExecutor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

public class SocketConnection extends AbstractConnection {

	public static final  int SOCKET_CONNECT_TIMEOUT = 3000; // 连接超时
	/**
	 * Read timeout in milliseconds; it bounds both a silent readLine and HeartbeatTask's receive
	 * check. With heartbeats every 60000 ms, three fit inside it (180000 < 180500).
	 */
	public static final  int SOCKET_SO_TIMEOUT      = 180500;
	public static final  int REQUEST_TIMEOUT        = 10000; // 请求包回调超时

	/**
	 * Not final, but it is read only when startSendHeartMsg schedules the task, so a change
	 * affects only later schedules.
	 */
	public static long HEAT_HEART_TIME    	= 60000; // 心跳时间包
	
	private RegisterInfo registerInfo;
	private Socket socket;
	private ReaderThread readerThread;
	private WriterThread writerThread;
	private DesUtil desUtil;
	/**
	 * One shared instance, so removeScheduled can find the same task that addScheduled registered.
	 */
	private Runnable heartMsgTask = new HeartbeatTask(this);
	
	@Override
	public synchronized void close() {
		// Each field is nulled once it is released, so isConnected then reports false and a later
		// connect builds a new socket and new threads.
		try {
			if (readerThread != null) {
				readerThread.shutdown();
				readerThread = null;
			}
			if (writerThread != null) {
				writerThread.shutdown();
				writerThread = null;
			}

			if (socket != null) {
				socket.close();
				socket = null;
			}

			stopSendHeartMsg();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized int connect(String host, int port) {

		try {
			// An open session returns 0 without registering again. Any exception, or a null
			// register reply, falls through to close() and returns -1.
			if (isConnected()) {
				return 0;
			} else {
				currentPort = port;
				currentHost = host;
				// Clears any half-open state, because initConnect builds a socket only when socket
				// is null.
				close();
				initConnect();
				JSONObject registerJo = register(registerInfo.getDeviceId(), registerInfo.getSdkToken());
				if (registerJo != null) {
					fireConnected();
					return 0;
				} 
			}
		} catch (Exception e) {
		}
		close();
		return -1;
	}
	
	@Override
	public String decode(String raw) {
		return getDesUtil().Decode(raw);
	}

	@Override
	public String encode(String raw) {
		return getDesUtil().Encode(raw);
	}
	
	@Override
	public String getAppID() {
		return this.registerInfo.getAppID();
	}
	
	@Override
	public boolean isConnected() {
		// Socket.isConnected stays true once a connection has been made, even after closing, so
		// the null that close() sets is what marks the end of a session.
		return socket != null && socket.isConnected();
	}

	@Override
	public int login(Configuration conf) {
		String gwId = conf.getString("KEY_GATEWAY_ID");
		String gwPwd = conf.getString("KEY_GATEWAY_PASSWORD");

		// A missing register info, device ID, gateway ID or password throws instead of returning
		// an error code.
		if (registerInfo == null) {
			throw new UnsupportedOperationException("注册信息是必须的");
		} else if (StringUtil.isNullOrEmpty(registerInfo.getDeviceId())) {
			throw new UnsupportedOperationException("设备imei是必须的");
		} else if (StringUtil.isNullOrEmpty(gwId)) {
			throw new UnsupportedOperationException("网关ID是必须的");
		} else if (StringUtil.isNullOrEmpty(gwPwd)) {
			throw new UnsupportedOperationException("网关密码是必须的");
		}

		JSONObject connectGwResultJo = connectGateway(gwId, gwPwd, registerInfo);
		if (connectGwResultJo != null) {
			GatewayInfo info = new GatewayInfo(connectGwResultJo);
			
			conf.put("KEY_GATEWAYINFO", info);
			
			// rsp is the integer value of the reply's data field. It is returned unchanged, and
			// the heartbeat starts for any non-null reply.
			int rsp = StringUtil.toInteger(info.getData());
			
			info.setGwSerIP(currentHost);

			// For reply code 14, the reply's gwSerIP is saved under KEY_OTHER_IP for the caller to
			// read.
			if (14 == rsp) {
				String otehrIp = connectGwResultJo.getString("gwSerIP");
				conf.put("KEY_OTHER_IP", otehrIp);
			}
			startSendHeartMsg();
			return rsp;
		} 

		return -1;
	}

	@Override
	public synchronized void reconnect() {
		connect(currentHost, currentPort);
	}
	
	@Override
	public void sendPacket(Packet msg) {
		// Packets sent while disconnected are dropped without notice.
		if (isConnected()) {
			writerThread.addPacket(msg);

		}
	}
	
	public RegisterInfo getRegisterInfo() {
		return registerInfo;
	}
	
	public void setRegisterInfo(RegisterInfo info) {
		registerInfo = info;
	}
	
	public void setDesUtil(DesUtil desUtil) {
		this.desUtil = desUtil;
	}
	
	public DesUtil getDesUtil() {
		if (registerInfo == null || StringUtil.isNullOrEmpty(registerInfo.getDeviceId())) {
			throw new UnsupportedOperationException("设备imei必须的");
		}
		// The key is created once and cached, so a later change to registerInfo keeps the old key
		// unless setDesUtil replaces it.
		if (desUtil == null) {
			desUtil = createTalletroDesKey(registerInfo.getDeviceId());
		}
		
		return desUtil;
	}
	@Override
	public void fireDisconnected(int resaon){
		// The threads, socket and heartbeat are released before super notifies listeners, so a
		// listener that reconnects finds socket null.
		close();
		stopSendHeartMsg();
		super.fireDisconnected(resaon);
	}
	
	/**
	 * 网关连接
	 */
	protected JSONObject connectGateway(String gwId, String gwPwd, RegisterInfo registerInfo) {
		if (registerInfo == null) {
			throw new IllegalArgumentException("注册信息不可以为空");
		}

		JSONObject connectGatewayJo = new JSONObject();
		try {
			JSONObject gatewayJo = new JSONObject();
			gatewayJo.put("gwID", gwId);
			gatewayJo.put("gwPwd", gwPwd);

			JSONArray gatewayJa = new JSONArray();
			gatewayJa.add(gatewayJo);

			connectGatewayJo.put("data", gatewayJa);
			connectGatewayJo.put("cmd", "03");
			connectGatewayJo.put("appID", registerInfo.getAppID());
			connectGatewayJo.put("appType", registerInfo.getAppType());
			connectGatewayJo.put("appVer", registerInfo.getAppVersion());
			// sdkToken is added only when it is non-empty; the reply's JSON is returned, or null
			// when sendPacketCallBack gives no packet.
			if (!StringUtil.isNullOrEmpty(registerInfo.getSdkToken())) {
				connectGatewayJo.put("sdkToken", registerInfo.getSdkToken());
			}
			connectGatewayJo.put("imeiId", registerInfo.getDeviceId());
			connectGatewayJo.put("imsiId", registerInfo.getSimId());
			connectGatewayJo.put("netType", registerInfo.getNetType());
			connectGatewayJo.put("simSerialNo", registerInfo.getSimSerialNo());
			connectGatewayJo.put("simCountryIso", registerInfo.getSimCountryIso());
			connectGatewayJo.put("simOperatorName", registerInfo.getSimOperatorName());
			connectGatewayJo.put("phoneType", registerInfo.getPhoneType());
			connectGatewayJo.put("phoneOS", registerInfo.getPhoneOS());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Packet packet = new Packet("ACTION_WRITE",connectGatewayJo);
		packet.setConnectionID(gwId);

		Packet result = sendPacketCallBack(packet);

		if (result != null) {
			return result.getJsonObject();
		}

		return null;
	}

	protected DesUtil createTalletroDesKey(String deviceId) {
		String md5Key = MD5Util.encrypt(deviceId);
		// DES key: the first 8 characters of MD5Util.encrypt(deviceId), so the same device ID
		// always gives the same key.
		String key = md5Key.substring(0, 8);
		DesUtil des = new DesUtil();
		des.setKey(key);
		return des;
	}

	protected void initConnect() throws IOException {
		if (isConnected()) {
			return;
		} else {
			if (socket == null) {
				Logger.debug("connect host:"+currentHost +";port:"+currentPort);
				socket = new Socket();
				InetSocketAddress socketAddr =new InetSocketAddress(currentHost,currentPort);
				// connect waits at most SOCKET_CONNECT_TIMEOUT (3000 ms). The read timeout then
				// makes a readLine that gets no data for 180500 ms throw SocketTimeoutException,
				// which ReaderThread reports as reason 2.
				socket.connect(socketAddr, SOCKET_CONNECT_TIMEOUT);
				socket.setSoTimeout(SOCKET_SO_TIMEOUT);
				
				// Both threads are created and started only after the socket is connected, because
				// their constructors take its streams.
				readerThread = new ReaderThread(socket, this);
				writerThread = new WriterThread(socket, this);
				
				readerThread.startup();
				writerThread.startup();
			}
		}
	}
	
	/**
	 * 注册
	 */
	protected JSONObject register(String deviceId, String sdkToken) {

		JSONObject registerJo = new JSONObject();
		try {
			registerJo.put("cmd", "01");
			registerJo.put("imeiId", deviceId);
			if (!StringUtil.isNullOrEmpty(sdkToken)) {
				registerJo.put("sdkToken", sdkToken);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Packet packet = new Packet("ACTION_WRITE",registerJo);
		// Sent unencrypted, because WriterThread encodes only packets whose isEncrpt is true.
		packet.setEncrpt(false);

		Packet registerResultPacket = sendPacketCallBack(packet);
		if (registerResultPacket != null) {
			return registerResultPacket.getJsonObject();
		}
		return null;
	}
	


	/*******************************************heart*******************************************/

	protected void startSendHeartMsg() {
		TaskExecutor.getInstance().addScheduled(heartMsgTask, 0, HEAT_HEART_TIME, TimeUnit.MILLISECONDS);
	}
	
	protected void stopSendHeartMsg() {
		TaskExecutor.getInstance().removeScheduled(heartMsgTask);
	}
	
	/**
	 * 心跳包
	 */
	protected JSONObject sendHeartMsg() {
		JSONObject heartJo = new JSONObject();
		try {
			heartJo.put("cmd", "00");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Packet packet = new Packet("ACTION_WRITE",heartJo);

		// The reply comes through sendPacketCallBack; its JSON is returned, or null if that call
		// gives none.
		Packet heartResultPacket = sendPacketCallBack(packet);
		if (heartResultPacket != null) {
			return heartResultPacket.getJsonObject();
		}
		return null;
	}
	
}
