// Stand-in for the smart-home gateway SDK's ThirdConnection (not in the tree): a third party's gateway link.
package cc.talletro.ihome.wan.core.third;

import cc.talletro.ihome.wan.core.socket.SocketConnection;

/** Speaks the same socket protocol as SocketConnection. */
public class ThirdConnection extends SocketConnection {
}
