package com.hp.mwlabs.jmx.connector.tcp;

import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.io.IOException;
import java.net.Socket;

import javax.management.MBeanServer;

/**
 * Connects to a ConnectorServer and hands out the remote MBean server.
 */
public class ConnectorClient {

	private String m_host;
	private int m_port;
	private ConnectorEndpoint m_endpoint;

	public ConnectorClient(String host, int port) {
		m_host = host;
		m_port = port;
	}

	/**
	 * Returns an MBeanServer whose calls run on the server's MBean server.
	 */
	public MBeanServer connect() throws IOException {
		m_endpoint = new ConnectorEndpoint(new MessageEndpoint(new Socket(m_host, m_port)), null, null);
		m_endpoint.startup();
		return m_endpoint.getMBeanServerStub();
	}

	public void close() {
		m_endpoint.shutdown();
	}
}
