// Stand-in for the elevator-key SDK's BleBean (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

/** What a BLE exchange with a lift reader carries: a ride or a setting. */
class BleBean {

	BleBean() {
	}
}
