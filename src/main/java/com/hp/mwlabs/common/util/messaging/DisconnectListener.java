package com.hp.mwlabs.common.util.messaging;

/**
 * Is told when the connection of a MessageEndpoint is gone.
 */
public interface DisconnectListener {

	void handleDisconnect(MessageEndpoint endpoint, ConnectionException exception);
}
