package com.evleno.yunlifeandroid;

/**
 * Wait dialog type. TzggActivity and XsdgActivity only declare a field of it and never make
 * one; their layoutWait views do the waiting.
 */
public class XksoftWaitDialog {
}
