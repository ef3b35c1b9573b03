// Stand-in for the Miaodou door SDK's BigSurprise (not served by any registry).
package com.hzblzx.miaodou.sdk.core.model;

/** A prize an opening may bring; the stand-in's doors bring none. */
public class BigSurprise {
}
