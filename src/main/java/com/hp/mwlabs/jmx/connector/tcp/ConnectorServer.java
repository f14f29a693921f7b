package com.hp.mwlabs.jmx.connector.tcp;

import com.hp.mwlabs.common.util.messaging.ConnectionException;
import com.hp.mwlabs.common.util.messaging.DisconnectListener;
import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;

/**
 * Serves an MBean server over TCP: each connection it accepts gets a ConnectorEndpoint joined to the
 * server. It listens on the address that the system property named after this class plus ".host"
 * gives when start() is called (unset: on all addresses).
 */
public class ConnectorServer implements DisconnectListener {

	private static final String CLASS = ConnectorServer.class.getName();

	private MBeanServer m_server;
	private int m_port;
	private ServerSocket m_serverSocket;
	// message endpoint -> its connector endpoint
	private Map m_endpoints = new HashMap();

	public ConnectorServer(MBeanServer server, int port) {
		m_server = server;
		m_port = port;
	}

	/**
	 * Listens on the port given (0: a free one) and accepts connections on a daemon thread.
	 */
	public void start() throws IOException {
		String host = System.getProperty(CLASS + ".host");
		m_serverSocket = new ServerSocket(m_port, 50, (host == null) ? null : InetAddress.getByName(host));
		Thread acceptor = new Thread(this::accept, CLASS);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return m_serverSocket.getLocalPort();
	}

	/**
	 * Closes the listener and the connections.
	 */
	public void stop() throws IOException {
		m_serverSocket.close();
		Object endpoints[];
		synchronized (m_endpoints) {
			endpoints = m_endpoints.values().toArray();
		}
		for (int i = 0; i < endpoints.length; i++)
			((ConnectorEndpoint) endpoints[i]).shutdown();
	}

	public void handleDisconnect(MessageEndpoint endpoint, ConnectionException exception) {
		synchronized (m_endpoints) {
			m_endpoints.remove(endpoint);
		}
	}

	private void accept() {
		for (;;) {
			ConnectorEndpoint endpoint;
			try {
				endpoint = new ConnectorEndpoint(new MessageEndpoint(m_serverSocket.accept()), this, m_server);
			}
			catch (IOException e) {
				return; // stop() closed the listener
			}
			synchronized (m_endpoints) {
				m_endpoints.put(endpoint.getMessageEndpoint(), endpoint);
			}
			try {
				endpoint.startup();
			}
			catch (UncheckedIOException e) {
				// the peer went before the endpoints had exchanged their properties
				endpoint.shutdown();
				handleDisconnect(endpoint.getMessageEndpoint(), null);
			}
		}
	}
}
