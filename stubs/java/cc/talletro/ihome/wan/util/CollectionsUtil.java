// Stand-in for the smart-home gateway SDK's CollectionsUtil (not in the tree).
package cc.talletro.ihome.wan.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionsUtil {
	/** A new list of the map's values. */
	public static <K, V> List<V> mapConvertToList(Map<K, V> map) {
		return new ArrayList<V>(map.values());
	}
}
