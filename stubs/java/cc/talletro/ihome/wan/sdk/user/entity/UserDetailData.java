// Stand-in for the smart-home gateway SDK's UserDetailData (not in the tree): account details sent to the cloud.
package cc.talletro.ihome.wan.sdk.user.entity;

public class UserDetailData {
}
