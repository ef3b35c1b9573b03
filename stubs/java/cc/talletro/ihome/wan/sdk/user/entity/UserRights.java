// Stand-in for the smart-home gateway SDK's UserRights (not in the tree): what an account may do on a gateway.
package cc.talletro.ihome.wan.sdk.user.entity;

import java.util.HashMap;
import java.util.Map;

public class UserRights {
	public int status;
	private final Map<String, Integer> subDeviceRights = new HashMap<String, Integer>();
	private final Map<String, Integer> sceneRights = new HashMap<String, Integer>();
	private int cameraRight;

	public void setSubDeviceRight(String deviceID, Integer rights) {
		subDeviceRights.put(deviceID, rights);
	}

	public void setSceneRight(String sceneID, Integer rights) {
		sceneRights.put(sceneID, rights);
	}

	public void setCameraRight(int rights) {
		cameraRight = rights;
	}
}
