// Stand-in for the Miaodou door SDK's MDVirtualKey (not served by any registry).
package com.hzblzx.miaodou.sdk.core.model;

/** A door key; name is the lock's name, which the lock also advertises. */
public class MDVirtualKey {
	public String name;
}
