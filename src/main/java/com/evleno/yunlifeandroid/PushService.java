/*
 * Empty subclass of the JPush common service; adds no behaviour.
 */
package com.evleno.yunlifeandroid;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
