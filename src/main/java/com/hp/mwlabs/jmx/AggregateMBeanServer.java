/*
 * Mirrors the MBeans of several source MBeanServers into this server as proxies. addMBeanServer
 * ties each source to a caller-chosen id, copies proxies for its current MBeans, and listens on
 * the source's delegate so later registrations and unregistrations there add or drop proxies here.
 * Three tables are shared by these paths: listeners by id, proxies by proxy name, and, per id, a
 * map from source name to proxy name. Proxies leave only through removeMBean or removeMBeanServer,
 * because unregisterMBean refuses any name still in the proxy table.
 */
package com.hp.mwlabs.jmx;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mw.common.lang.WrapperRuntimeException;
import com.hp.mwlabs.jmx.mbeanserver.ExtendedMBeanServerImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class AggregateMBeanServer extends ExtendedMBeanServerImpl {

	private static final String CLASS = AggregateMBeanServer.class.getName();
	private static final String QUERY_ALL = "*:*";
	/**
	 * Standard name of a server's delegate MBean, whose notifications report each MBean
	 * registration and unregistration on that server.
	 */
	private static final String DELEGATE_MBEAN = "JMImplementation:type=MBeanServerDelegate";

	// topLevelBeanname->MBeanProxy
	private Hashtable m_proxies = new Hashtable(100);

	// componentId -> Hashtable (Beanname -> proxyName map)
	private Hashtable m_beanProxyAssociation = new Hashtable(10);

	// componentId -> ComponentDelegateListener
	private Hashtable m_listeners = new Hashtable(10);

	/**
	 * One instance per source server; it carries the id and server so each notification is mapped
	 * back to the source it came from.
	 */
	private class ComponentDelegateListener implements NotificationListener {
		MBeanServer m_server;
		String m_containerId;

		ComponentDelegateListener(String id, MBeanServer server) {
			m_server = server;
			m_containerId = id;
		}

		public void handleNotification(Notification notification, Object handback) {
			try {
				// The delegate emits MBeanServerNotification; any other notification type fails
				// this cast and comes out wrapped below, and other MBeanServerNotification types
				// are ignored.
				MBeanServerNotification n = (MBeanServerNotification) notification;
				if (n.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
					ObjectName objName = n.getMBeanName();
					addMBean(m_containerId, objName, m_server);
				}
				else if (n.getType().equals(MBeanServerNotification.UNREGISTRATION_NOTIFICATION)) {
					ObjectName objName = n.getMBeanName();
					removeMBean(m_containerId, objName);
				}
			}
			catch (Throwable e) {
				// handleNotification cannot throw checked exceptions, so any failure from adding
				// or removing a proxy is rethrown as this unchecked wrapper.
				throw new WrapperRuntimeException(CLASS, "UNDECLARED_THROWABLE", e);
			}
		}
	}

	public AggregateMBeanServer() throws JMException {
	}

	public void addMBeanServer(String id, MBeanServer server) throws MalformedObjectNameException,
		InstanceNotFoundException, NotCompliantMBeanException {
		// An id stays taken until removeMBeanServer frees it, since its proxies live under the
		// domain prefix built from it.
		if (m_listeners.containsKey(id))
			throw new LocalizedIllegalArgumentException(CLASS, "DUPLICATE_ID", id);
		try {
			// Add listener for each container
			ComponentDelegateListener listener = new ComponentDelegateListener(id, server);
			server.addNotificationListener(new ObjectName(DELEGATE_MBEAN), listener, null, null);
			m_listeners.put(id, listener);

			// add existing beans to the aggregated server
			Set beans = server.queryNames(new ObjectName(QUERY_ALL), null);
			for (Iterator it = beans.iterator(); it.hasNext();) {
				ObjectName objName = (ObjectName) it.next();
				addMBean(id, objName, server);
			}
		}
		catch (MalformedObjectNameException e) {
			// The declared checked exceptions pass through unchanged; others, such as
			// InstanceAlreadyExistsException when a proxy name is already registered, are wrapped.
			// The listener stays attached if the copy fails partway.
			throw e;
		}
		catch (NotCompliantMBeanException e) {
			throw e;
		}
		catch (InstanceNotFoundException e) {
			throw e;
		}
		catch (Throwable e) {
			throw new WrapperRuntimeException(CLASS, "UNDECLARED_THROWABLE", e);
		}
	}

	public void removeMBeanServer(String id) throws MBeanRegistrationException {
		try {
			// Notifications are stopped first so the listener cannot add proxies while the
			// existing ones are torn down. An unknown id finds nothing in either table and returns
			// quietly.
			ComponentDelegateListener listener = (ComponentDelegateListener) m_listeners.remove(id);
			if (listener != null)
				listener.m_server.removeNotificationListener(new ObjectName(DELEGATE_MBEAN), listener);
			Hashtable beanProxyNameTable = (Hashtable) m_beanProxyAssociation.get(id);
			if (beanProxyNameTable != null) {
				for (Iterator it = beanProxyNameTable.values().iterator(); it.hasNext();) {
					ObjectName proxyName = (ObjectName) it.next();
					// Must come before the unregister call, since unregisterMBean rejects names
					// still present in m_proxies.
					m_proxies.remove(proxyName);
					unregisterMBean(proxyName);
				}
				m_beanProxyAssociation.remove(id);
			}
		}
		catch (MBeanRegistrationException e) {
			throw e;
		}
		catch (Throwable e) {
			throw new WrapperRuntimeException(CLASS, "UNDECLARED_THROWABLE", e);
		}
	}

	private void addMBean(String id, ObjectName name, MBeanServer sourceServer) throws NotCompliantMBeanException,
		MalformedObjectNameException, InstanceAlreadyExistsException, MBeanRegistrationException {
		// Names in the JMImplementation domain, such as the source's own delegate, are never
		// mirrored; this server has its own.
		if (!name.getDomain().equals("JMImplementation")) {
			ObjectName proxyName = generateProxyName(id, name);
			addProxyAssociation(id, name, proxyName);
			MBeanProxy proxy = new MBeanProxy(name, sourceServer);
			m_proxies.put(proxyName, proxy);
			registerMBean(proxy, proxyName);
		}
	}

	private void removeMBean(String id, ObjectName name) throws MBeanRegistrationException, InstanceNotFoundException {
		if (!name.getDomain().equals("JMImplementation")) {
			ObjectName proxyName = obtainProxyName(id, name);
			// A name that was never mirrored has no proxy, and its removal is ignored.
			if (proxyName != null) {
				removeProxyAssociation(id, name);
				m_proxies.remove(proxyName);
				unregisterMBean(proxyName);
			}
		}
		else {
			// An unregistration reported for a JMImplementation name is refused with this
			// exception, which the listener then wraps as unchecked.
			throw new MBeanRegistrationException(new IllegalArgumentException());
		}
	}

	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
		try {
			if (name.getDomain().equals("JMImplementation")) {
				throw new MBeanRegistrationException(new IllegalArgumentException());
			}
			// A mirrored proxy cannot be unregistered directly while it is still in m_proxies;
			// only the internal paths, which drop that entry first, get past this check.
			if (m_proxies.get(name) != null) {
				throw new MBeanRegistrationException(new IllegalArgumentException());
			}
			super.unregisterMBean(name);
		}
		catch (InstanceNotFoundException e) {
			throw e;
		}
		catch (MBeanRegistrationException e) {
			throw e;
		}
		catch (Throwable e) {
			throw new WrapperRuntimeException(CLASS, "UNDECLARED_THROWABLE", e);
		}
	}

	private ObjectName generateProxyName(String id, ObjectName objectName) throws MalformedObjectNameException {
		// The proxy keeps the source's key properties and prefixes its domain with the id and a
		// dot: id "node1" with source name "app:type=Cache" gives "node1.app:type=Cache".
		String proxyDomain = id + '.' + objectName.getDomain();
		return new ObjectName(proxyDomain, objectName.getKeyPropertyList());
	}

	/**
	 * Synchronized on this server so the create-if-absent step for an id's map cannot race with
	 * another notification thread adding to the same id.
	 */
	private synchronized void addProxyAssociation(String id, ObjectName fromName, ObjectName toName) {
		Hashtable map = (Hashtable) m_beanProxyAssociation.get(id);
		if (map == null) {
			map = new Hashtable(10);
			m_beanProxyAssociation.put(id, map);
		}
		map.put(fromName, toName);
	}

	private synchronized void removeProxyAssociation(String id, ObjectName name) {
		Hashtable map = (Hashtable) m_beanProxyAssociation.get(id);
		if (map != null) {
			map.remove(name);
			// An emptied map is dropped so the id no longer appears in m_beanProxyAssociation.
			if (map.size() == 0) {
				m_beanProxyAssociation.remove(id);
			}
		}
	}

	// return proxyName for the given beanName and containerId.
	// Return null if there is no such proxyName
	ObjectName obtainProxyName(String componentId, ObjectName beanName) {
		Hashtable map = (Hashtable) m_beanProxyAssociation.get(componentId);
		ObjectName proxyName = null;

		// No map for the component means no proxies for it, so null is returned.
		if (map != null) {
			proxyName = (ObjectName) map.get(beanName);
		}
		return proxyName;
	}
}
