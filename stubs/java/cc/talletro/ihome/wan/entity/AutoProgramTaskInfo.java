// Stand-in for the smart-home gateway SDK's AutoProgramTaskInfo (not in the tree): one automation task.
package cc.talletro.ihome.wan.entity;

public class AutoProgramTaskInfo {
}
