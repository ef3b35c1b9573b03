package cc.talletro.ihome.wan.core.interal;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSONObject;

/**
 * Filter out packet by "cmd" param in Packet , Every packet contains a cmd param, when received a packet, we will check
 * out the related collector by cmd
 */
public class PacketCmdFilter implements PacketFilter {

    /**
     * CMD for Packet checking
     */
    private String cmd;

    public PacketCmdFilter(JSONObject jsonObject) {
        if (jsonObject == null)
            throw new RuntimeException("json object can not be null");
        if (!jsonObject.containsKey("cmd"))
            throw new RuntimeException("json object cmd key is null");
        this.cmd = jsonObject.getString("cmd");
    }

    /**
     * Accepts only when the packet's "cmd" string equals this filter's exactly. A null packet, a
     * packet without JSON, or one without "cmd" is rejected.
     */
    public boolean accept(Packet packet) {
        boolean result = false;
        if (packet != null && packet.getJsonObject() != null) {
            String packetCmd = packet.getJsonObject().getString("cmd");
            result = this.cmd.equals(packetCmd);
        }
        return result;
    }

    @Override
    public String toString() {
        return "PacketCmdFilterby id: " + cmd;
    }
}
