package com.hp.mwlabs.common.util.messaging;

import java.io.IOException;

/**
 * Turns the objects that message bodies carry into bytes and back.
 */
public interface Serializer {

	byte[] serialize(Object obj) throws IOException;

	Object deserialize(byte bytes[]) throws IOException, ClassNotFoundException;
}
