/*
 * Passes link events from a connection back to ConnectionManager and the caller's MessageCallback.
 * On disconnect it walks every configuration that shared the link, drops the link's host:port
 * entry and reports the code through fireLogin, which also removes the connection on codes -1 and
 * 2; connect events are ignored.
 */
package cc.talletro.ihome.wan.core;

import cc.talletro.ihome.wan.MessageCallback;

import java.util.List;

final class ManagerConnectionListener implements ConnectionListener {

	private ConnectionManager connectionManager;
	private MessageCallback callback;

	ManagerConnectionListener(ConnectionManager connectionManager, MessageCallback callback) {
		this.connectionManager = connectionManager;
		this.callback = callback;
	}

	@Override
	public final void connected() {

	}

	@Override
	public final void disconnected(int rt, List<Configuration> configrations) {
		for (Configuration configration : configrations) {
			String connectionID = configration.getString("KEY_CONNECTION_ID");
			Connection removeConnection = connectionManager.connections.get(connectionID);
			if (removeConnection != null) {
				connectionManager.addressConnections.remove(removeConnection.getHost() + ":" + removeConnection.getPort());
			}
			connectionManager.fireLogin(rt, configration, callback);
		}
	}
}
