package com.hp.mwlabs.common.util.messaging;

/**
 * The connection of a MessageEndpoint is gone.
 */
public class ConnectionException extends MessageException {

	public ConnectionException(String baseName, String key, Object... args) {
		super(baseName, key, args);
	}
}
