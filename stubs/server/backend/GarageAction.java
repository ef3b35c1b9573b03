// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.List;
import java.util.Map;

/** garageAction: the garage gates a house holds cards for, and the cars' remote locks. */
public class GarageAction {
	static void register(BackendServer s) {
		s.on("/garageAction!queryDoors.action", GarageAction::queryDoors);
		s.on("/garageAction!openDoor.action", GarageAction::openDoor);
		s.on("/garageAction!lockCar.action", GarageAction::lockCar);
	}

	/** GET plotbh, housebh: {status, result:[{doorId, doorName, cardId, physicalNo}]}. */
	static Object queryDoors(Request r) throws Exception {
		List<Map<String, Object>> doors = r.db.query("select d.doorid \"doorId\", d.doorname \"doorName\", c.cardid \"cardId\","
				+ " d.physicalno \"physicalNo\" from garagecard c join garagedoor d on d.doorid=c.doorid"
				+ " where c.plotbh=? and c.housebh=? order by d.doorid", r.get("plotbh"), r.get("housebh"));
		return Map.of("status", "true", "result", doors);
	}

	/** POST doorid, cardid: the gate opens for a card issued for it; {status}. */
	static Object openDoor(Request r) throws Exception {
		if (r.db.row("select cardid from garagecard where doorid=? and cardid=?", r.get("doorid"), r.get("cardid")) == null) {
			return Map.of("status", "false");
		}
		r.db.update("insert into garageopen (doorid, cardid) values (?, ?)", r.get("doorid"), r.get("cardid"));
		return Map.of("status", "true");
	}

	/** POST cpzbh, type (0 unlock, 1 lock): a car that has a remote lock takes the command; {status}. */
	static Object lockCar(Request r) throws Exception {
		int n = r.db.update("update cwda set status=? where cpzbh=? and status in ('锁定', '解锁')",
				"0".equals(r.get("type")) ? "解锁" : "锁定", r.get("cpzbh"));
		return Map.of("status", n > 0 ? "true" : "false");
	}
}
