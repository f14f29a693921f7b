package com.hp.mwlabs.common.util.messaging;

/**
 * A request or a reply that a MessageEndpoint carries; a request sent waits here for its reply.
 */
public class Message {

	private static final String CLASS = Message.class.getName();

	static final byte REQUEST = 0;
	static final byte REPLY = 1;
	static final byte ERROR = 2;

	private MessageEndpoint m_endpoint;
	private byte m_kind;
	private long m_id;
	private byte m_body[];
	// the reply, or the MessageException that ends the wait for it
	private Object m_reply;

	Message(MessageEndpoint endpoint, byte kind, long id, byte body[]) {
		m_endpoint = endpoint;
		m_kind = kind;
		m_id = id;
		m_body = body;
	}

	public byte[] getBody() {
		return m_body;
	}

	public void send() throws ConnectionException {
		m_endpoint.write(m_kind, m_id, m_body);
	}

	/**
	 * Sends this message; header and body are not used (callers pass null).
	 */
	public void send(Object header, Object body) throws ConnectionException {
		send();
	}

	/**
	 * Waits for the reply to this request: a TimeoutException when none comes in time, a
	 * ConnectionException when the connection is gone, a RemoteException when the peer's handler threw.
	 */
	public synchronized Message waitForReply(long millis) throws MessageException, InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (m_reply == null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new TimeoutException(CLASS, "TIMEOUT", m_id, millis);
			wait(left);
		}
		if (m_reply instanceof MessageException)
			throw (MessageException) m_reply;
		return (Message) m_reply;
	}

	synchronized void setReply(Object reply) {
		m_reply = reply;
		notifyAll();
	}

	/**
	 * Returns the reply to this request, with the given body; the header is not used (callers pass null).
	 */
	public Message acquireReply(Object header, byte body[]) {
		return new Message(m_endpoint, REPLY, m_id, body);
	}

	/**
	 * A request sent forgets its place among those waiting for a reply.
	 */
	public void release() {
		m_endpoint.release(m_id, this);
	}
}
