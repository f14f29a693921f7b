/*
 * Sends each notification it gets as a StubMessage over the endpoint to the
 * NotificationListenerSkel, waits at most TIMEOUT, and uses no result.
 */
package com.hp.mwlabs.jmx.connector.tcp.proxy;

import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.server.UID;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Stands for a NotificationListener on the peer: each notification goes back to the listener's skel.
 */
public class NotificationListenerStub implements NotificationListener, Stub {

	/**
	 * A new id for each stub, serialized with it, while the skel and the endpoint stay behind.
	 */
	private String m_id = new UID().toString();
	private transient NotificationListenerSkel m_skel;
	private transient MessageEndpoint m_endpoint;

	public NotificationListenerStub(MessageEndpoint endpoint, NotificationListenerSkel skel) {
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
		return (m_skel == null) ? null : m_skel.getListener();
	}

	public void setEndpoint(MessageEndpoint endpoint) {
		m_endpoint = endpoint;
	}

	public void handleNotification(Notification notification, Object handback) {
		try {
			new StubMessage(this, "handleNotification", new Class[] { Notification.class, Object.class },
				new Object[] { notification, handback }).remoteInvoke(m_endpoint, TIMEOUT);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Error e) {
			throw e;
		}
		catch (Throwable e) {
			// handleNotification declares no checked exception, so any other throwable, such as a
			// timeout, leaves as the cause of an UndeclaredThrowableException.
			throw new UndeclaredThrowableException(e);
		}
	}
}
