/*
 * Holds the custom permission name guarding the push message broadcast.
 */
package com.evleno.yunlifeandroid;

public final class Manifest {
    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE="com.evleno.yunlifeandroid.permission.JPUSH_MESSAGE";

    }
}
