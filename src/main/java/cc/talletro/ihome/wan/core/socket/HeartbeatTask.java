/*
 * Runs on a schedule while connected: sends a heartbeat request, then reports disconnect reason 5
 * if nothing has been received for longer than SocketConnection.SOCKET_SO_TIMEOUT milliseconds.
 */
package cc.talletro.ihome.wan.core.socket;

import cc.talletro.ihome.wan.util.Logger;

import java.util.Date;

final class HeartbeatTask implements Runnable {

	private SocketConnection connection;

	HeartbeatTask(SocketConnection connection){
		this.connection = connection;
	}
	
	@Override
	public final void run() {
		Logger.debug("check heatHeart");
		if (connection.isConnected()){
			connection.sendHeartMsg();
			if(new Date().getTime() - connection.getLastTimeStampWhenRevMsg()
					> SocketConnection.SOCKET_SO_TIMEOUT){
				connection.fireDisconnected(5);
			}
		}
	}
}
