// Stand-in for the FastBle-like BLE library's BleScanRuleConfig (com.clj.fvble, not served by any registry).
package com.clj.fvble.scan;

/** Scan rules; the callers set none, so a scan reports every device it hears. */
public class BleScanRuleConfig {
}
