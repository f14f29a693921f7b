package com.hp.mwlabs.jmx.connector.tcp.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads the stream for an InputStreamStub on the peer.
 */
public class InputStreamSkel {

	private InputStream m_stream;
	private ProxyRegistry m_registry;

	public InputStreamSkel(InputStream stream, ProxyRegistry registry) {
		m_stream = stream;
		m_registry = registry;
	}

	InputStream getStream() {
		return m_stream;
	}

	/**
	 * Returns the bytes read, at most length of them, or null at the end of the stream.
	 */
	public byte[] read(int length) throws IOException {
		byte bytes[] = new byte[length];
		int count = m_stream.read(bytes, 0, length);
		return (count < 0) ? null : Arrays.copyOf(bytes, count);
	}

	public void close() throws IOException {
		m_registry.deregisterSkel(this);
		m_stream.close();
	}
}
