/*
 * Wraps a Class so it can be serialized; getStub makes a new wrapper on each call and getType
 * unwraps it.
 */
package com.hp.mwlabs.jmx.connector.tcp.proxy;

import java.io.Serializable;

/**
 * Serializable stand-in for a primitive type.
 */
public class StubType implements Serializable {

	private Class m_type;

	private StubType(Class type) {
		m_type = type;
	}

	public static StubType getStub(Class type) {
		return new StubType(type);
	}

	public static Class getType(StubType stub) {
		return stub.m_type;
	}
}
