// Stand-in for the smart-home gateway SDK's AutoActionInfo (not in the tree): one action of a program.
package cc.talletro.ihome.wan.entity;

public class AutoActionInfo {
	private String type;
	/** "devID>devType>ep>epType" for a device action. */
	private String object;
	private String epData;
	private String description;
	private String delay;

	public void setType(String type) {
		this.type = type;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getEpData() {
		return epData;
	}

	public void setEpData(String epData) {
		this.epData = epData;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}
}
