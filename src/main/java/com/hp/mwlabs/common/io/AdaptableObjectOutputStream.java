/*
 * Serializes objects, first passing each one to the adapter, which returns what is written in its
 * place.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * ObjectOutputStream that lets its adapter replace each object it writes.
 */
public class AdaptableObjectOutputStream extends ObjectOutputStream {

	private ObjectOutputStreamAdapter m_adapter;

	public AdaptableObjectOutputStream(OutputStream out, ObjectOutputStreamAdapter adapter) throws IOException {
		super(out);
		m_adapter = adapter;
		// Without this call ObjectOutputStream never invokes replaceObject.
		enableReplaceObject(true);
	}

	protected Object replaceObject(Object obj) throws IOException {
		return m_adapter.replaceObject(obj);
	}
}
