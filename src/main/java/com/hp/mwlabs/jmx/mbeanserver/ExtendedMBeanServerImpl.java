/*
 * Extends a JMX MBean server so that an object registered through registerMBean has its interfaces
 * recorded under its name, letting callers get a dynamic proxy that turns interface method calls
 * into MBean operations on that name. Once an MBeanServerDelegate is registered, attribute sets
 * and operation invocations made through this server also send change or invocation notifications
 * from that delegate. The interface table is created lazily on first registration and is shared by
 * registration, unregistration and proxy creation. getMBeanProxy uses the entry that registerMBean
 * stored for the same name.
 */
package com.hp.mwlabs.jmx.mbeanserver;

import com.hp.mw.common.util.ClassUtils;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.jmx.ExtendedMBeanServer;
import com.hp.mw.jmx.ExtendedMBeanServerFactory;
import com.hp.mw.jmx.MBeanChangeNotification;
import com.hp.mw.jmx.MBeanInvocationNotification;
import com.sun.management.jmx.MBeanServerImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServerDelegate;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class ExtendedMBeanServerImpl
    extends MBeanServerImpl
    implements ExtendedMBeanServer
{

    // CONSTANTS

    // the class name
    public static final String CLASS = ExtendedMBeanServerImpl.class.getName ();

    // IMPLEMENTATION

    private LogChannel m_log;

    /**
     * This is set when an MBeanServerDelegate is registered. While it is null, the notification
     * methods send nothing.
     */
    private MBeanServerDelegate m_delegate;

    /**
     * Volatile so that a thread seeing the table as non-null after the double-checked creation
     * also sees it fully built.
     */
    private volatile Hashtable m_mbeanInterfaces = null;

    public ExtendedMBeanServerImpl ()
        throws JMException
    {
	super();

	m_log = LogChannelFactory.getChannel();
    }

    protected void registerMBeanInterfaces (Object object, ObjectName name)
        throws MBeanRegistrationException,
	       InstanceAlreadyExistsException,
	       NotCompliantMBeanException
    {
	Class [] classes = ClassUtils.
	    getAllInterfaces (object.getClass ());

	// The outer check skips the lock once the table exists, and the inner one stops two racing
	// threads from each creating a table and losing the other's entries.
	if (m_mbeanInterfaces == null) { // double checked lock
            synchronized (this) {
		if (m_mbeanInterfaces == null)
		    m_mbeanInterfaces = new Hashtable ();
	    }
	}

	// Registering a name again overwrites its entry; unregisterMBean removes it.
	m_mbeanInterfaces.put (name, classes);
    }

    public void unregisterMBean (ObjectName name)
	throws InstanceNotFoundException, MBeanRegistrationException
    {
	// The superclass runs first, so a name it cannot find throws before the interface table is
	// touched.
	super.unregisterMBean (name);

	// The table is still null if nothing has been registered through registerMBean.
	if (m_mbeanInterfaces != null)
	    m_mbeanInterfaces.remove (name);
    }

    public ObjectInstance createMBean (String className, ObjectName name)
	throws ReflectionException,
	       InstanceAlreadyExistsException,
	       MBeanRegistrationException,
	       MBeanException,
	       NotCompliantMBeanException
    {
	try {
	    // Going through registerMBean means created beans also get their interfaces recorded and
	    // are checked for being a delegate; the three reflective failures are each wrapped in an
	    // MBeanException.
	    Object mbean = Class.forName(className).newInstance();
	    return registerMBean(mbean, name);
	} catch (ClassNotFoundException e) {
	    throw new MBeanException(e);
	} catch (IllegalAccessException e) {
	    throw new MBeanException(e);
	} catch (InstantiationException e) {
	    throw new MBeanException(e);
	}
    }

    public ObjectInstance registerMBean (Object object, ObjectName name)
	throws MBeanRegistrationException,
	       InstanceAlreadyExistsException,
	       NotCompliantMBeanException
    {
	// Register the MBeanServerDelegate, its reference is needed for
	// sending notifications

	// The superclass registers first, so a name it rejects never enters the interface map
	// and a delegate it rejects is not taken.
	ObjectInstance obj = super.registerMBean (object, name);

	// A later delegate registration replaces the earlier reference, so notifications come from the
	// most recent one.
	if (object instanceof MBeanServerDelegate) {
	    m_delegate = (MBeanServerDelegate) object;
	}

	// register MBean's interfaces so that MBean proxy can be created
	registerMBeanInterfaces (object, obj.getObjectName ());

	return obj;
    }

    public void setAttribute (ObjectName name, Attribute attribute) 
	throws InstanceNotFoundException, 
	       AttributeNotFoundException, 
	       InvalidAttributeValueException,
	       MBeanException, 
	       ReflectionException {

	super.setAttribute (name, attribute);

	// The change notification carries a one-element list holding just the attribute that was set;
	// if the superclass throws, no notification is sent.
	AttributeList list = new AttributeList (1);
	list.add (attribute);

	// With no delegate registered, the attribute is set and no notification is sent.
	if (m_delegate == null) {
	    return;
	}

	m_delegate.sendNotification (new MBeanChangeNotification (
	    m_delegate, 0, name, list));
    }

    public AttributeList setAttributes (ObjectName name, AttributeList list)
	throws InstanceNotFoundException, ReflectionException 
    {
	// The notification reports the list the superclass returned, not the list that was requested.
	AttributeList changed = super.setAttributes (name, list);

	if (m_delegate != null)
	    m_delegate.sendNotification (new MBeanChangeNotification (m_delegate, 0, name, changed));
	return changed;
    }

    public ObjectName getMBeanServerName () {
	return ExtendedMBeanServerFactory.getMBeanServerName ();
    }

    public Object getMBeanProxy (ObjectName objectName) {
	// The proxy implements exactly the interface array stored for this name when it was
	// registered.
	Class [] classes = (Class [] ) m_mbeanInterfaces.get (objectName);

 	return Proxy.newProxyInstance (
	    this.getClass ().getClassLoader (),
	    classes,
	    new InvocationHandler (objectName));
    }

    /**
     * Being an inner class lets the handler call the enclosing server's invoke, so proxied calls
     * also produce invocation notifications.
     */
    public class InvocationHandler
	implements java.lang.reflect.InvocationHandler 
    {
        private ObjectName m_objectName = null;

        public InvocationHandler (ObjectName objectName) {
            m_objectName = objectName;
	}

	/**
	 * Converts parameter classes to the name form JMX signatures use; parameters of type int and
	 * String give {"int", "java.lang.String"}.
	 */
	private String [] buildSignature (Class [] types) {
	    String [] signature = new String[types.length];

	    for (int i = 0; i < types.length; i ++) {
	        signature[i] = types[i].getName ();
	    }

	    return signature;
	}

	public Object invoke (Object proxy, Method method, Object [] args)
	    throws ReflectionException, MBeanException, InstanceNotFoundException
	{

	    // hashCode, equals and toString are the proxy's own.
	    if (method.getDeclaringClass () == Object.class) {
		// Equality is identity: true only when the argument is this same proxy instance.
		if (method.getName ().equals ("equals"))
		    return Boolean.valueOf (proxy == args[0]);
		if (method.getName ().equals ("hashCode"))
		    return Integer.valueOf (System.identityHashCode (proxy));
		// Only toString remains here, which reports the target's object name.
		return m_objectName.toString ();
	    }

	    // Every other proxied call becomes an MBean operation.
	    return ExtendedMBeanServerImpl.this.invoke (m_objectName, 
	       method.getName (), 
	       args, 
	       buildSignature (method.getParameterTypes ()));
	}
    }

    public Object invoke (ObjectName name, String operationName,
			  Object [] params, String [] signature)
	throws InstanceNotFoundException,
	MBeanException, ReflectionException
    {

	// The notification follows only a call that returned without throwing, and its sequence number
	// is always 0.
	Object result = super.invoke (name, operationName, params, signature);

	if (m_delegate != null)
	    m_delegate.sendNotification (new MBeanInvocationNotification (
					m_delegate, 0, name));
	return result;
    }

    public void stop () {
    }
}
