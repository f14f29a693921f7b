/*
 * Deserializes with each class looked up first in the given loader and, if it is not found there,
 * by ObjectInputStream's own lookup; every object read is passed to the adapter, and what the
 * adapter returns takes the object's place.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream that loads classes through a given class loader and lets its adapter resolve
 * each object it reads.
 */
public class AdaptableObjectInputStreamWithLoader extends ObjectInputStream {

	private ClassLoader m_loader;
	private ObjectInputStreamAdapter m_adapter;

	public AdaptableObjectInputStreamWithLoader(InputStream in, ClassLoader loader, ObjectInputStreamAdapter adapter)
		throws IOException {
		super(in);
		m_loader = loader;
		m_adapter = adapter;
		// Without this call the stream never invokes resolveObject.
		enableResolveObject(true);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return Class.forName(desc.getName(), false, m_loader);
		}
		catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}

	protected Object resolveObject(Object obj) throws IOException {
		return m_adapter.resolveObject(obj);
	}
}
