package com.hp.mwlabs.jmx.connector.tcp.proxy;

import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.rmi.server.UID;

import javax.security.auth.Subject;

/**
 * Stands for a Subject on the peer; the Subject itself does not travel. The same id names one
 * Subject on each side.
 */
public class SubjectStub implements Stub {

	private String m_id;
	private transient Object m_subject;
	private transient MessageEndpoint m_endpoint;

	public SubjectStub(MessageEndpoint endpoint, Object subject) {
		m_endpoint = endpoint;
		m_id = new UID().toString();
		m_subject = subject;
	}

	public SubjectStub(MessageEndpoint endpoint, String id, Subject subject) {
		m_endpoint = endpoint;
		m_id = id;
		m_subject = subject;
	}

	public String getId() {
		return m_id;
	}

	public Object getSkel() {
		return m_subject;
	}

	public Object getTarget() {
		return null;
	}

	public void setEndpoint(MessageEndpoint endpoint) {
		m_endpoint = endpoint;
	}
}
