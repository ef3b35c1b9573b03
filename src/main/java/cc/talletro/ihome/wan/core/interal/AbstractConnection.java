/*
 * Keeps the shared state of a connection: host and port, packet and connection listeners,
 * per-connection configurations keyed by their KEY_CONNECTION_ID value, and the collectors waiting
 * for replies. Subclasses implement sendPacket and are expected to call firePacketCollector and
 * firePacketProcessed for incoming packets, and fireConnected or fireDisconnected when the state
 * changes. sendPacketCallBack turns the send into a blocking request: it registers a
 * PacketCollector that matches on the packet's cmd, sends the packet, and waits up to ten seconds
 * for a packet with the same cmd to be offered through firePacketCollector.
 */
package cc.talletro.ihome.wan.core.interal;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.ConnectionListener;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.PacketListener;
import cc.talletro.ihome.wan.util.CollectionsUtil;
import cc.talletro.ihome.wan.util.Logger;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractConnection implements Connection {
    protected String currentHost;
    protected int currentPort;
    /**
     * Copy-on-write lists let the receiving thread iterate while other threads add or remove
     * entries.
     */
    protected List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();
    protected List<ConnectionListener> connectionListeners=new ArrayList<ConnectionListener>();
    /**
     * Collectors are added and removed by callers of sendPacketCallBack while the receiving thread
     * iterates over them in firePacketCollector.
     */
    protected CopyOnWriteArrayList<PacketCollector> packetCollectors = new CopyOnWriteArrayList<PacketCollector>();
    protected volatile boolean isFirstConnect=true;
    protected Map<String, Configuration> configurationMap = new HashMap<String, Configuration>();
    /**
     * Time in milliseconds of the last packet passed to firePacketCollector; it stays 0 until one
     * arrives.
     */
    private long lastTimeStampWhenRevMsg = 0;

    public void addConnectionListener(ConnectionListener connectionListener) {
        this.connectionListeners.add(connectionListener);
    }

    public void addPacketListener(PacketListener pl) {
        this.packetListeners.add(pl);
    }

    public int configurationSize() {
        return this.configurationMap.size();
    }

    public boolean containsConfiguration(String key) {
        return this.configurationMap.containsKey(key);
    }

    public void fireConnected() {
        for (ConnectionListener connectionListener : connectionListeners) {
            connectionListener.connected();
        }
    }

    public void fireDisconnected(int cause) {
        for (ConnectionListener connectionListener : connectionListeners) {
            // The list is built from configurationMap again for each listener.
            List<Configuration> configurations = CollectionsUtil.mapConvertToList(configurationMap);
            connectionListener.disconnected(cause, configurations);
        }
    }

    public boolean firePacketCollector(Packet packet) {
        lastTimeStampWhenRevMsg = new Date().getTime();
        boolean hasColl = false;
        // Every collector sees the packet, not just the first match, so two pending calls with the
        // same cmd both receive it.
        for (PacketCollector packetCollector : packetCollectors) {
            boolean resu = packetCollector.processPacket(packet);
            // True when some collector's filter took the packet.
            if (resu)
                hasColl = true;
        }
        return hasColl;
    }

    public void firePacketProcessed(Packet packet) {
        for (PacketListener packetListener : packetListeners) {
            packetListener.processPacket(packet);
        }
    }

    public Configuration getConfiguration(String objectId) {
        return this.configurationMap.get(objectId);
    }

    public Map<String, Configuration> getConfigurationMap() {
        return this.configurationMap;
    }

    public String getHost() {
        return this.currentHost;
    }

    public long getLastTimeStampWhenRevMsg() {
        return this.lastTimeStampWhenRevMsg;
    }

    public int getPort() {
        return this.currentPort;
    }

    public void putConfiguration(Configuration conf) {
        // The configuration's KEY_CONNECTION_ID value is the map key; a second configuration with
        // the same id replaces the first.
        String connectionId = conf.getString("KEY_CONNECTION_ID");
        this.configurationMap.put(connectionId, conf);
    }

    public void removeConfiguration(String objectId) {
        this.configurationMap.remove(objectId);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    public void removePacketListener(PacketListener pl) {
        this.packetListeners.remove(pl);
    }

    public abstract void sendPacket(Packet packet);

    // ================================================================================================================
    // ================blocking method for packet call back===========================================================
    // ================================================================================================================

    public Packet sendPacketCallBack(Packet packet) {
        // before send the packet,to check the connection whether is connect.
        if (!this.isConnected())
            return null;

        JSONObject packetObject = packet.getJsonObject();
        // Without a cmd key no reply could be matched, so the call is rejected before anything is
        // registered or sent.
        if (packetObject == null || !packetObject.containsKey("cmd"))
            throw new IllegalArgumentException("Packet 设置不正确");
        PacketFilter packetFilter = new PacketCmdFilter(packetObject);
        // The filter copies the request's cmd. For example, a request with cmd "login" is answered
        // by the next incoming packet whose cmd is also "login".
        PacketCollector packetCollector = new PacketCollector(packetFilter);
        // add packetCollector to list and send packet
        this.packetCollectors.add(packetCollector);

        // waited the proper time to receive the packet
        Packet result = null;
        try {
            // The collector is already registered at this point, so a reply that arrives before
            // polling starts waits in its queue.
            this.sendPacket(packet);
            // Waits at most 10000 ms; a timeout, an interrupt or any send failure leaves result
            // null.
            result = packetCollector.pollResult(10000);
        } catch (InterruptedException interruptedException) {
        } catch (Exception exception) {
            Logger.error(exception);
        } finally {
            // Removing the collector in finally stops a finished call from taking later packets
            // with the same cmd.
            this.packetCollectors.remove(packetCollector);
        }
        return result;
    }

    public void setConfigurationMap(Map<String, Configuration> configurationMap) {
        // Replaces the map reference itself; getConfigurationMap returns the live map, so changes
        // made through either one affect this connection.
        this.configurationMap = configurationMap;
    }

    public void setHost(String host) {
        this.currentHost = host;
    }

    public void setPort(int port) {
        this.currentPort = port;
    }

}
