// Stand-in for the smart-home gateway SDK's AutoConditionInfo (not in the tree): one trigger of a program.
package cc.talletro.ihome.wan.entity;

public class AutoConditionInfo {
	private String type;
	private String object;
	private String exp;

	public void setType(String type) {
		this.type = type;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
