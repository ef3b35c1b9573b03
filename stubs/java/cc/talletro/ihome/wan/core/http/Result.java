// Stand-in for the smart-home gateway SDK's Result (not in the tree): the status of a cloud call.
package cc.talletro.ihome.wan.core.http;

public class Result {
	public int status;
}
