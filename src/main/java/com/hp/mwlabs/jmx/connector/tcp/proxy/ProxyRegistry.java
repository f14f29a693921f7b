package com.hp.mwlabs.jmx.connector.tcp.proxy;

/**
 * Keeps the stubs and skels of a connection.
 */
public interface ProxyRegistry {

	Stub deregisterSkel(Object skel);
}
