package com.hp.mwlabs.common.util.messaging;

import com.hp.mw.common.util.ResourceManager;

/**
 * Exception of the messaging layer whose message is read from a resource bundle.
 */
public class MessageException extends Exception {

	public MessageException(String baseName, String key, Object... args) {
		super(ResourceManager.formatString(baseName, key, args));
	}
}
