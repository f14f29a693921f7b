/*
 * Makes a stream on the peer readable here: each read and close is sent as a StubMessage over the
 * endpoint to the InputStreamSkel, whose reply is the bytes read, or null at the end.
 */
package com.hp.mwlabs.jmx.connector.tcp.proxy;

import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.server.UID;

/**
 * Stands for an InputStream on the peer: reads and close go back to the stream's skel.
 */
public class InputStreamStub extends InputStream implements Stub {

	/**
	 * Generated once per stub and, unlike the transient fields, serialized with it, so it names
	 * this stub on both sides.
	 */
	private String m_id = new UID().toString();
	private transient InputStreamSkel m_skel;
	private transient MessageEndpoint m_endpoint;

	public InputStreamStub(MessageEndpoint endpoint, InputStreamSkel skel) {
		m_endpoint = endpoint;
		m_skel = skel;
	}

	public String getId() {
		return m_id;
	}

	public Object getSkel() {
		return m_skel;
	}

	public Object getTarget() {
		return (m_skel == null) ? null : m_skel.getStream();
	}

	public void setEndpoint(MessageEndpoint endpoint) {
		m_endpoint = endpoint;
	}

	public int read() throws IOException {
		byte bytes[] = new byte[1];
		// Masks the byte to 0..255, so a byte of -1 reads as 255 and not as the end marker -1.
		return (read(bytes, 0, 1) < 0) ? -1 : (bytes[0] & 0xff);
	}

	public int read(byte bytes[], int offset, int length) throws IOException {
		byte read[] = (byte[]) call("read", new Class[] { int.class }, new Object[] { Integer.valueOf(length) });
		if (read == null)
			return -1;
		// The skel may return fewer bytes than asked, so only read.length bytes are copied and
		// reported.
		System.arraycopy(read, 0, bytes, offset, read.length);
		return read.length;
	}

	public void close() throws IOException {
		call("close", new Class[0], new Object[0]);
	}

	private Object call(String method, Class signature[], Object arguments[]) throws IOException {
		try {
			return new StubMessage(this, method, signature, arguments).remoteInvokeWithResult(m_endpoint, TIMEOUT);
		}
		catch (IOException e) {
			throw e;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Error e) {
			throw e;
		}
		catch (Throwable e) {
			throw new UndeclaredThrowableException(e);
		}
	}
}
