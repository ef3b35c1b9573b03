// Stand-in for the smart-home gateway SDK's PacketFilter (not in the tree).
package cc.talletro.ihome.wan.core.interal;

import cc.talletro.ihome.wan.core.Packet;

public interface PacketFilter {
	boolean accept(Packet packet);
}
