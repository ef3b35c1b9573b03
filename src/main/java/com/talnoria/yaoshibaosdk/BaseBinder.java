/*
 * A Binder that keeps the Service given at construction and returns it from getService.
 */
package com.talnoria.yaoshibaosdk;

import android.app.Service;
import android.os.Binder;

public class BaseBinder extends Binder {
	private Service service;

	public BaseBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
