// Stand-in for the smart-home gateway SDK's ConditionNode (not in the tree): a program's conditions.
package cc.talletro.ihome.wan.entity;

import java.util.ArrayList;
import java.util.List;

/** A root whose children are the program's conditions, in the order the gateway lists them. */
public class ConditionNode {
	private final String value;
	private final List<ConditionNode> children = new ArrayList<ConditionNode>();

	private ConditionNode(String value) {
		this.value = value;
	}

	public static ConditionNode createTree(List<String> conditions) {
		ConditionNode root = new ConditionNode(null);
		for (String condition : conditions)
			root.children.add(new ConditionNode(condition));
		return root;
	}
}
