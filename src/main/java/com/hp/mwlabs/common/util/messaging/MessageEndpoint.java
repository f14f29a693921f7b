package com.hp.mwlabs.common.util.messaging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Carries messages over one connected socket, each in a frame of a kind byte, the message id, the
 * body's length and the body. Each request that arrives is handled on its own thread, so a handler
 * may itself send requests to the peer; what the handler throws goes back as an error reply.
 */
public class MessageEndpoint implements Serializer {

	private static final String CLASS = MessageEndpoint.class.getName();

	private Socket m_socket;
	private DataInputStream m_in;
	private DataOutputStream m_out;
	private String m_id = new UID().toString();
	private Properties m_remoteProperties = new Properties();
	private DisconnectListener m_disconnectListener;
	private MessageListener m_messageListener;
	private Serializer m_serializer;
	// message id -> request waiting for its reply
	private Map m_requests = new HashMap();
	private long m_lastId;

	public MessageEndpoint(Socket socket) throws IOException {
		m_socket = socket;
		socket.setTcpNoDelay(true);
		m_in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		m_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * Exchanges properties with the peer (this endpoint's "id" among them) and starts reading messages.
	 */
	public void startup(DisconnectListener disconnectListener, MessageListener messageListener, Serializer serializer) {
		m_disconnectListener = disconnectListener;
		m_messageListener = messageListener;
		m_serializer = serializer;
		try {
			Properties properties = new Properties();
			properties.setProperty("id", m_id);
			StringWriter text = new StringWriter();
			properties.store(text, null);
			m_out.writeUTF(text.toString());
			m_out.flush();
			m_remoteProperties.load(new StringReader(m_in.readUTF()));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread reader = new Thread(this::read, CLASS);
		reader.setDaemon(true);
		reader.start();
	}

	public String getId() {
		return m_id;
	}

	public Properties getRemoteProperties() {
		return m_remoteProperties;
	}

	/**
	 * Returns a new request with the given body; the header is not used (callers pass null).
	 */
	public synchronized Message acquireMessage(Object header, byte body[]) {
		Message message = new Message(this, Message.REQUEST, ++m_lastId, body);
		m_requests.put(Long.valueOf(m_lastId), message);
		return message;
	}

	synchronized void release(long id, Message message) {
		if (m_requests.get(Long.valueOf(id)) == message)
			m_requests.remove(Long.valueOf(id));
	}

	/**
	 * Closes the connection; waiting requests then end in a ConnectionException and the
	 * DisconnectListener is told.
	 */
	public void shutdown() {
		try {
			m_socket.close();
		}
		catch (IOException e) {
			// it is closed anyway
		}
	}

	public byte[] serialize(Object obj) throws IOException {
		return m_serializer.serialize(obj);
	}

	public Object deserialize(byte bytes[]) throws IOException, ClassNotFoundException {
		return m_serializer.deserialize(bytes);
	}

	void write(byte kind, long id, byte body[]) throws ConnectionException {
		try {
			synchronized (m_out) {
				m_out.writeByte(kind);
				m_out.writeLong(id);
				m_out.writeInt(body.length);
				m_out.write(body);
				m_out.flush();
			}
		}
		catch (IOException e) {
			throw new ConnectionException(CLASS, "CONNECTION_CLOSED", m_remoteProperties.getProperty("id"), e);
		}
	}

	private void read() {
		ConnectionException exception;
		try {
			for (;;) {
				byte kind = m_in.readByte();
				long id = m_in.readLong();
				byte body[] = new byte[m_in.readInt()];
				m_in.readFully(body);
				if (kind == Message.REQUEST) {
					Message message = new Message(this, kind, id, body);
					Thread handler = new Thread(() -> handle(message, id), CLASS);
					handler.setDaemon(true);
					handler.start();
				}
				else {
					Message request;
					synchronized (this) {
						request = (Message) m_requests.get(Long.valueOf(id));
					}
					if (request != null && kind == Message.REPLY) {
						request.setReply(new Message(this, kind, id, body));
					}
					else if (request != null) {
						Throwable cause = rootCause(body);
						request.setReply(new RemoteException(cause, CLASS, "REMOTE_ERROR", id, cause));
					}
				}
			}
		}
		catch (IOException e) {
			exception = new ConnectionException(CLASS, "CONNECTION_CLOSED", m_remoteProperties.getProperty("id"), e);
		}
		shutdown();
		List requests;
		synchronized (this) {
			requests = new ArrayList(m_requests.values());
			m_requests.clear();
		}
		for (Iterator it = requests.iterator(); it.hasNext();)
			((Message) it.next()).setReply(exception);
		if (m_disconnectListener != null)
			m_disconnectListener.handleDisconnect(this, exception);
	}

	private Throwable rootCause(byte body[]) {
		try {
			return (Throwable) deserialize(body);
		}
		catch (Exception e) {
			return null;
		}
	}

	private void handle(Message message, long id) {
		try {
			m_messageListener.handleMessage(message);
		}
		catch (Throwable t) {
			byte body[];
			try {
				body = serialize(t);
			}
			catch (Throwable e) {
				body = new byte[0];
			}
			try {
				write(Message.ERROR, id, body);
			}
			catch (ConnectionException e) {
				// the peer is gone and is told no more
			}
		}
	}
}
