/*
 * Groups result codes as strings for comparison by value. Many names share one value: -1000, -300,
 * -100, -200, -400, -666 and 100 each appear under several suffixed names. An equals check against
 * any one of those names therefore matches all of its twins and cannot tell which named case
 * applied.
 */
package com.talnoria.yaoshibaosdk.util;

class NetCallbackCode {
    static final String CODE_NEG_1000_A = "-1000";
    static final String CODE_NEG_400_A = "-400";
    static final String CODE_NEG_100_A = "-100";
    static final String CODE_NEG_600 = "-600";
    static final String CODE_NEG_300_A = "-300";
    /**
     * -461, -452, -453 and -600 each occur only once, so a match on them is unambiguous.
     */
    static final String CODE_NEG_461 = "-461";
    static final String CODE_NEG_300_B = "-300";
    static final String CODE_NEG_200_A = "-200";
    static final String CODE_NEG_1000_B = "-1000";
    static final String CODE_NEG_300_C = "-300";
    static final String CODE_NEG_1000_C = "-1000";
    static final String CODE_NEG_666_A = "-666";
    static final String CODE_POS_100_A = "100";
    static final String CODE_NEG_100_B = "-100";
    static final String CODE_NEG_200_B = "-200";
    static final String CODE_NEG_300_D = "-300";
    static final String CODE_NEG_452 = "-452";
    static final String CODE_NEG_453 = "-453";
    static final String CODE_NEG_1000_D = "-1000";
    static final String CODE_POS_100_B = "100";
    static final String CODE_NEG_400_B = "-400";
    static final String CODE_NEG_100_C = "-100";
    static final String CODE_POS_100_C = "100";
    static final String CODE_POS_100_D = "100";
    static final String CODE_NEG_666_B = "-666";
    static final String CODE_POS_100_E = "100";
    static final String CODE_NEG_400_C = "-400";
}
