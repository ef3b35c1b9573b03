// Stand-in for the TTLock SDK's LockError (not served by any registry).
package com.ttlock.bl.sdk.entity;

/** Why a lock refused or did not answer. */
public class LockError {

	private final String description;

	public LockError(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
