// Stand-in for the smart-home gateway SDK's ConnectionListener (not in the tree).
package cc.talletro.ihome.wan.core;

import java.util.List;

public interface ConnectionListener {
	void connected();

	void disconnected(int cause, List<Configuration> configurations);
}
