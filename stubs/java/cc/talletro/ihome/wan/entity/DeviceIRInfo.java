// Stand-in for the smart-home gateway SDK's DeviceIRInfo (not in the tree): one learnt infrared key.
package cc.talletro.ihome.wan.entity;

public class DeviceIRInfo {
}
