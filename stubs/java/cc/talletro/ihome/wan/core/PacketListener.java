// Stand-in for the smart-home gateway SDK's PacketListener (not in the tree).
package cc.talletro.ihome.wan.core;

public interface PacketListener {
	void processPacket(Packet packet);
}
