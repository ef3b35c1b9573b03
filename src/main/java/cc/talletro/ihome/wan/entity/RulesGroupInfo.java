/*
 * Groups program IDs under one group ID with a status string, all set and read through plain
 * accessors.
 */
package cc.talletro.ihome.wan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RulesGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupID;
	/**
	 * Starts as an empty list, and the getter returns this same list, so callers who add to it
	 * change this object.
	 */
	private List<String> programIDList = new ArrayList<String>();
	private String status;

	public String getGroupID() {
		return groupID;
	}

	public List<String> getProgramIDList() {
		return programIDList;
	}

	public String getStatus() {
		return status;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setProgramIDList(List<String> programIDList) {
		this.programIDList = programIDList;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
