package com.hp.mwlabs.common.util.messaging;

/**
 * Handles the requests that reach a MessageEndpoint; what it throws goes back to the peer as an error reply.
 */
public interface MessageListener {

	void handleMessage(Message message) throws Throwable;
}
