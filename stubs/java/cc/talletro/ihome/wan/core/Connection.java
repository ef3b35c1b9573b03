// Stand-in for the smart-home gateway SDK's Connection (not in the tree): one link to a gateway server.
package cc.talletro.ihome.wan.core;

public interface Connection {
	int connect(String host, int port);

	int login(Configuration configuration);

	void close();

	void reconnect();

	boolean isConnected();

	String getAppID();

	String encode(String text);

	String decode(String text);

	void sendPacket(Packet packet);

	Packet sendPacketCallBack(Packet packet);

	String getHost();

	int getPort();

	void addPacketListener(PacketListener listener);

	void addConnectionListener(ConnectionListener listener);

	void putConfiguration(Configuration configuration);

	void removeConfiguration(String connectionID);

	int configurationSize();

	boolean containsConfiguration(String connectionID);

	Configuration getConfiguration(String connectionID);

	void fireDisconnected(int cause);

	boolean firePacketCollector(Packet packet);

	void firePacketProcessed(Packet packet);
}
