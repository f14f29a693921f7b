package com.hp.mwlabs.common.util.messaging;

/**
 * No reply came in time.
 */
public class TimeoutException extends MessageException {

	public TimeoutException(String baseName, String key, Object... args) {
		super(baseName, key, args);
	}
}
