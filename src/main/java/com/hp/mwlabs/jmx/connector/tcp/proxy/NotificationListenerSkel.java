package com.hp.mwlabs.jmx.connector.tcp.proxy;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Hands the notifications that reach a NotificationListenerStub on the peer to the listener.
 */
public class NotificationListenerSkel {

	private NotificationListener m_listener;

	/**
	 * The filter and handback are not used (callers pass null).
	 */
	public NotificationListenerSkel(NotificationListener listener, NotificationFilter filter, Object handback) {
		m_listener = listener;
	}

	NotificationListener getListener() {
		return m_listener;
	}

	public void handleNotification(Notification notification, Object handback) {
		m_listener.handleNotification(notification, handback);
	}
}
