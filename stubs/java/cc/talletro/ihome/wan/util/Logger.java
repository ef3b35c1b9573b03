// Stand-in for the smart-home gateway SDK's Logger (not in the tree): the SDK's log lines.
package cc.talletro.ihome.wan.util;

public class Logger {
	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("NetSDK");

	public static void debug(String msg) {
		LOG.fine(msg);
	}

	public static void info(String msg) {
		LOG.info(msg);
	}

	public static void error(String msg) {
		LOG.severe(msg);
	}

	public static void error(Throwable e) {
		LOG.log(java.util.logging.Level.SEVERE, String.valueOf(e), e);
	}
}
