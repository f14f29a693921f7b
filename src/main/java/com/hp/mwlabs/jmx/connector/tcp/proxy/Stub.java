package com.hp.mwlabs.jmx.connector.tcp.proxy;

import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.io.Serializable;

/**
 * The side of a proxy that travels to the peer: its calls go back over the endpoint to the skel,
 * which stays on the side that owns the target. Skel, target and endpoint do not travel.
 */
public interface Stub extends Serializable {

	/**
	 * How long a stub waits for the reply to a remote call, in milliseconds: the system property named
	 * after this interface plus ".timeout", read once, when the interface loads.
	 */
	long TIMEOUT = Long.getLong(Stub.class.getName() + ".timeout", 60000L).longValue();

	String getId();

	Object getSkel();

	Object getTarget();

	void setEndpoint(MessageEndpoint endpoint);
}
