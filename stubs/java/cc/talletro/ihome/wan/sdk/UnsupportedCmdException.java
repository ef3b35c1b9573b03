// Stand-in for the smart-home gateway SDK's UnsupportedCmdException (not in the tree).
package cc.talletro.ihome.wan.sdk;

public class UnsupportedCmdException extends Exception {
	public UnsupportedCmdException(String message) {
		super(message);
	}
}
