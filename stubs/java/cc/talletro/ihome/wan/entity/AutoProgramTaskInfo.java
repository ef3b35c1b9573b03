// Stand-in for the smart-home gateway SDK's AutoProgramTaskInfo (not in the tree): one automation task.
package cc.talletro.ihome.wan.entity;

import java.util.ArrayList;
import java.util.List;

/** A program of the gateway: what triggers it, the condition tree, and the actions it runs in order. */
public class AutoProgramTaskInfo {
	private String gwID;
	private String programID;
	private String programName;
	private String programDesc;
	private String status;
	private String programType;
	private final List<AutoConditionInfo> triggerList = new ArrayList<AutoConditionInfo>();
	private ConditionNode root;
	private final List<AutoActionInfo> actionList = new ArrayList<AutoActionInfo>();

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public String getProgramID() {
		return programID;
	}

	public void setProgramID(String programID) {
		this.programID = programID;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setProgramDesc(String programDesc) {
		this.programDesc = programDesc;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public void addTrigger(AutoConditionInfo trigger) {
		triggerList.add(trigger);
	}

	public void setRoot(ConditionNode root) {
		this.root = root;
	}

	public void addActionTask(AutoActionInfo action) {
		actionList.add(action);
	}

	public List<AutoActionInfo> getActionList() {
		return actionList;
	}
}
