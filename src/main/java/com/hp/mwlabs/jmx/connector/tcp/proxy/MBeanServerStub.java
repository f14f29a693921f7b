/*
 * Forwards every MBeanServer method through one helper that sends the method name, its parameter
 * types and the arguments as a StubMessage over the endpoint and waits up to TIMEOUT for the
 * result. Each public method only casts or unboxes that result. On failure the helper looks the
 * method up on the MBeanServer interface and lets the throwable through unchanged when the method
 * declares it. The parameter types each method passes therefore do two jobs: they pick the
 * overload on the peer and they drive that lookup.
 */
package com.hp.mwlabs.jmx.connector.tcp.proxy;

import com.hp.mwlabs.common.util.messaging.MessageEndpoint;

import java.io.ObjectInputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

/**
 * An MBeanServer whose every call runs on the MBean server of the peer that the id names. What the
 * call throws there is thrown here as the method declares it; anything else, such as a
 * TimeoutException or ConnectionException, is the cause of an UndeclaredThrowableException.
 */
public class MBeanServerStub implements MBeanServer, Stub {

	/**
	 * Given by the creator rather than generated, and serialized with the stub; it names the
	 * peer's MBean server.
	 */
	private String m_id;
	/**
	 * The real server on the side that owns it; it is transient, so it is null in a copy that
	 * arrived by serialization.
	 */
	private transient MBeanServer m_skel;
	private transient MessageEndpoint m_endpoint;

	public MBeanServerStub(MessageEndpoint endpoint, String id, MBeanServer skel) {
		m_endpoint = endpoint;
		m_id = id;
		m_skel = skel;
	}

	public String getId() {
		return m_id;
	}

	public Object getSkel() {
		return m_skel;
	}

	/**
	 * Null in every case, so no target is reached through this stub.
	 */
	public Object getTarget() {
		return null;
	}

	/**
	 * Lets a deserialized copy, whose transient endpoint is null, be given the connection to call
	 * over.
	 */
	public void setEndpoint(MessageEndpoint endpoint) {
		m_endpoint = endpoint;
	}

	private Object call(String method, Class signature[], Object arguments[]) {
		try {
			return new StubMessage(this, method, signature, arguments).remoteInvokeWithResult(m_endpoint, TIMEOUT);
		}
		catch (Throwable e) {
			// Unchecked throwables need no throws clause, so they count as declared from the
			// start.
			boolean declared = (e instanceof RuntimeException) || (e instanceof Error);
			try {
				// Finds the interface method by the same name and types that were sent; for
				// example, getAttribute declares MBeanException, AttributeNotFoundException,
				// InstanceNotFoundException and ReflectionException, so an
				// AttributeNotFoundException from the peer is rethrown as it is, while a
				// TimeoutException matches none of them and is wrapped.
				Class types[] = MBeanServer.class.getMethod(method, signature).getExceptionTypes();
				for (int i = 0; i < types.length; i++)
					declared |= types[i].isInstance(e);
			}
			catch (NoSuchMethodException x) {
				// every caller names an MBeanServer method
			}
			// Fixing T as RuntimeException lets a checked exception leave a method whose signature
			// only the check above vouches for; the throw keyword here only satisfies the
			// compiler, since rethrow never returns.
			throw MBeanServerStub.<RuntimeException> rethrow(declared ? e : new UndeclaredThrowableException(e));
		}
	}

	// throws any throwable; the caller has checked that its method declares it
	private static <T extends Throwable> T rethrow(Throwable throwable) throws T {
		// The cast is unchecked and erased, so it cannot fail and the original throwable object
		// propagates.
		throw (T) throwable;
	}

	public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
		InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
		// The types must match the MBeanServer declaration exactly; with a mismatch the lookup in
		// call fails, and every checked exception would then be wrapped.
		return (ObjectInstance) call("createMBean", new Class[] { String.class, ObjectName.class }, new Object[] {
			className, name });
	}

	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
		throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
		NotCompliantMBeanException, InstanceNotFoundException {
		return (ObjectInstance) call("createMBean", new Class[] { String.class, ObjectName.class, ObjectName.class },
			new Object[] { className, name, loaderName });
	}

	public ObjectInstance createMBean(String className, ObjectName name, Object params[], String signature[])
		throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
		NotCompliantMBeanException {
		// Params and signature are sent as two single arguments, named in the Class array as
		// Object[].class and String[].class.
		return (ObjectInstance) call("createMBean", new Class[] { String.class, ObjectName.class, Object[].class,
			String[].class }, new Object[] { className, name, params, signature });
	}

	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object params[],
		String signature[]) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
		MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
		return (ObjectInstance) call("createMBean", new Class[] { String.class, ObjectName.class, ObjectName.class,
			Object[].class, String[].class }, new Object[] { className, name, loaderName, params, signature });
	}

	public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException,
		MBeanRegistrationException, NotCompliantMBeanException {
		return (ObjectInstance) call("registerMBean", new Class[] { Object.class, ObjectName.class }, new Object[] {
			object, name });
	}

	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
		// The peer's reply for a void method is not used.
		call("unregisterMBean", new Class[] { ObjectName.class }, new Object[] { name });
	}

	public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
		return (ObjectInstance) call("getObjectInstance", new Class[] { ObjectName.class }, new Object[] { name });
	}

	public Set queryMBeans(ObjectName name, QueryExp query) {
		return (Set) call("queryMBeans", new Class[] { ObjectName.class, QueryExp.class }, new Object[] { name, query });
	}

	public Set queryNames(ObjectName name, QueryExp query) {
		return (Set) call("queryNames", new Class[] { ObjectName.class, QueryExp.class }, new Object[] { name, query });
	}

	public boolean isRegistered(ObjectName name) {
		// The result arrives boxed and is unboxed here; a null reply would end in a
		// NullPointerException.
		return ((Boolean) call("isRegistered", new Class[] { ObjectName.class }, new Object[] { name }))
			.booleanValue();
	}

	/**
	 * Returned as the Integer received; a null result passes through the cast.
	 */
	public Integer getMBeanCount() {
		return (Integer) call("getMBeanCount", new Class[0], new Object[0]);
	}

	public Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException,
		InstanceNotFoundException, ReflectionException {
		// Returned uncast, since an attribute can have any type.
		return call("getAttribute", new Class[] { ObjectName.class, String.class }, new Object[] { name, attribute });
	}

	public AttributeList getAttributes(ObjectName name, String attributes[]) throws InstanceNotFoundException,
		ReflectionException {
		return (AttributeList) call("getAttributes", new Class[] { ObjectName.class, String[].class }, new Object[] {
			name, attributes });
	}

	public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
		AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		// Any result is discarded; failures come back through the declared exceptions, such as
		// AttributeNotFoundException and InvalidAttributeValueException.
		call("setAttribute", new Class[] { ObjectName.class, Attribute.class }, new Object[] { name, attribute });
	}

	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException,
		ReflectionException {
		return (AttributeList) call("setAttributes", new Class[] { ObjectName.class, AttributeList.class },
			new Object[] { name, attributes });
	}

	public Object invoke(ObjectName name, String operationName, Object params[], String signature[])
		throws InstanceNotFoundException, MBeanException, ReflectionException {
		// Params and signature travel as two arrays; on the peer the String signature picks the
		// MBean operation by type name, which is separate from the Class array that picks this
		// invoke method.
		return call("invoke", new Class[] { ObjectName.class, String.class, Object[].class, String[].class },
			new Object[] { name, operationName, params, signature });
	}

	public String getDefaultDomain() {
		return (String) call("getDefaultDomain", new Class[0], new Object[0]);
	}

	public String[] getDomains() {
		return (String[]) call("getDomains", new Class[0], new Object[0]);
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
		Object handback) throws InstanceNotFoundException {
		// The Class array with NotificationListener.class is what tells this overload from the one
		// taking an ObjectName listener.
		call("addNotificationListener", new Class[] { ObjectName.class, NotificationListener.class,
			NotificationFilter.class, Object.class }, new Object[] { name, listener, filter, handback });
	}

	public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
		Object handback) throws InstanceNotFoundException {
		// ObjectName.class in the second slot selects the overload that names the listener by
		// MBean.
		call("addNotificationListener", new Class[] { ObjectName.class, ObjectName.class, NotificationFilter.class,
			Object.class }, new Object[] { name, listener, filter, handback });
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException,
		ListenerNotFoundException {
		// Four overloads share this name; only the Class arrays tell them apart, both on the peer
		// and in the exception lookup.
		call("removeNotificationListener", new Class[] { ObjectName.class, ObjectName.class }, new Object[] { name,
			listener });
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
		Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
		call("removeNotificationListener", new Class[] { ObjectName.class, ObjectName.class,
			NotificationFilter.class, Object.class }, new Object[] { name, listener, filter, handback });
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
		throws InstanceNotFoundException, ListenerNotFoundException {
		call("removeNotificationListener", new Class[] { ObjectName.class, NotificationListener.class },
			new Object[] { name, listener });
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener,
		NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
		call("removeNotificationListener", new Class[] { ObjectName.class, NotificationListener.class,
			NotificationFilter.class, Object.class }, new Object[] { name, listener, filter, handback });
	}

	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException,
		ReflectionException {
		// getMBeanInfo also declares IntrospectionException, so that one passes through unwrapped
		// too.
		return (MBeanInfo) call("getMBeanInfo", new Class[] { ObjectName.class }, new Object[] { name });
	}

	public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException {
		return ((Boolean) call("isInstanceOf", new Class[] { ObjectName.class, String.class }, new Object[] { name,
			className })).booleanValue();
	}

	public Object instantiate(String className) throws ReflectionException, MBeanException {
		// Each instantiate overload returns the peer's result uncast.
		return call("instantiate", new Class[] { String.class }, new Object[] { className });
	}

	public Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException,
		InstanceNotFoundException {
		return call("instantiate", new Class[] { String.class, ObjectName.class }, new Object[] { className,
			loaderName });
	}

	public Object instantiate(String className, Object params[], String signature[]) throws ReflectionException,
		MBeanException {
		return call("instantiate", new Class[] { String.class, Object[].class, String[].class }, new Object[] {
			className, params, signature });
	}

	public Object instantiate(String className, ObjectName loaderName, Object params[], String signature[])
		throws ReflectionException, MBeanException, InstanceNotFoundException {
		return call("instantiate", new Class[] { String.class, ObjectName.class, Object[].class, String[].class },
			new Object[] { className, loaderName, params, signature });
	}

	public ObjectInputStream deserialize(ObjectName name, byte data[]) throws InstanceNotFoundException,
		OperationsException {
		// The three deserialize overloads differ only in the types sent: String or ObjectName in
		// the first slot picks the overload.
		return (ObjectInputStream) call("deserialize", new Class[] { ObjectName.class, byte[].class }, new Object[] {
			name, data });
	}

	public ObjectInputStream deserialize(String className, byte data[]) throws OperationsException,
		ReflectionException {
		return (ObjectInputStream) call("deserialize", new Class[] { String.class, byte[].class }, new Object[] {
			className, data });
	}

	public ObjectInputStream deserialize(String className, ObjectName loaderName, byte data[])
		throws InstanceNotFoundException, OperationsException, ReflectionException {
		return (ObjectInputStream) call("deserialize", new Class[] { String.class, ObjectName.class, byte[].class },
			new Object[] { className, loaderName, data });
	}

	public ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException {
		// The result is cast to ClassLoader, so a reply of another type fails here with
		// ClassCastException.
		return (ClassLoader) call("getClassLoaderFor", new Class[] { ObjectName.class }, new Object[] { mbeanName });
	}

	public ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException {
		return (ClassLoader) call("getClassLoader", new Class[] { ObjectName.class }, new Object[] { loaderName });
	}

	public ClassLoaderRepository getClassLoaderRepository() {
		// No arguments: an empty Class array matches the parameterless interface method in the
		// lookup.
		return (ClassLoaderRepository) call("getClassLoaderRepository", new Class[0], new Object[0]);
	}
}
