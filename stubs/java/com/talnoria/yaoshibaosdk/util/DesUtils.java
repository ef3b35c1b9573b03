// Stand-in for the elevator-key SDK's DesUtils (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

/** A DES helper SpUtil keeps a field of; nothing uses it. */
class DesUtils {
}
