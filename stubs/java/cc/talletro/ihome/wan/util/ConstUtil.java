// Stand-in for the smart-home gateway SDK's ConstUtil (not in the tree): the WAN servers to log in at.
package cc.talletro.ihome.wan.util;

public class ConstUtil {
	/**
	 * The gateway servers, tried in order on port 7002: the system property "talletro.wan.hosts"
	 * (comma-separated), by default this machine.
	 */
	public static String[] SVR_HOST_ARR = System.getProperty("talletro.wan.hosts", "127.0.0.1").split(",");
}
