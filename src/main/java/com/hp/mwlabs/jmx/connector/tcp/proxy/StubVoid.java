package com.hp.mwlabs.jmx.connector.tcp.proxy;

import java.io.Serializable;

/**
 * The result of a method declared to return java.lang.Void; it is VOID again after a round trip.
 */
public final class StubVoid implements Serializable {

	public static final StubVoid VOID = new StubVoid();

	private StubVoid() {
	}

	private Object readResolve() {
		return VOID;
	}
}
