/*
 * Implements MBeanServer by passing each call, with the same arguments, to the inner server built
 * in a field initializer. registerMBean alone has logic of its own: it answers for the delegate
 * with a new ObjectInstance instead of registering it a second time.
 */
package com.sun.management.jmx;

import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerBuilder;
import javax.management.MBeanServerDelegate;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

/**
 * Stand-in, written for this project, for the MBean server class of an old JMX reference
 * implementation that no repository serves. It hands every call to a JDK MBean server that has
 * this object as its outer server, so MBeans see this object in preRegister. The constructor hands
 * the server's MBeanServerDelegate, which the JDK server has already registered, to the overridable
 * registerMBean once, so that subclasses learn of it.
 */
public class MBeanServerImpl implements MBeanServer
{
    private MBeanServerDelegate m_delegate = new MBeanServerDelegate();

    private MBeanServer m_server = new MBeanServerBuilder().newMBeanServer(null, this, m_delegate);

    public MBeanServerImpl() throws JMException
    {
        registerMBean(m_delegate, MBeanServerDelegate.DELEGATE_NAME);
    }

    public ObjectInstance registerMBean(Object object, ObjectName name)
        throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException
    {
        // The JDK server registered its delegate itself.
        if (object == m_delegate)
            return new ObjectInstance(name, object.getClass().getName());
        return m_server.registerMBean(object, name);
    }

    public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
        MBeanException, NotCompliantMBeanException
    {
        return m_server.createMBean(className, name);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loader)
        throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
        MBeanException, NotCompliantMBeanException, InstanceNotFoundException
    {
        return m_server.createMBean(className, name, loader);
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
        throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
        MBeanException, NotCompliantMBeanException
    {
        return m_server.createMBean(className, name, params, signature);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loader, Object[] params,
                                      String[] signature)
        throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
        MBeanException, NotCompliantMBeanException, InstanceNotFoundException
    {
        return m_server.createMBean(className, name, loader, params, signature);
    }

    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException
    {
        m_server.unregisterMBean(name);
    }

    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException
    {
        return m_server.getObjectInstance(name);
    }

    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query)
    {
        return m_server.queryMBeans(name, query);
    }

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query)
    {
        return m_server.queryNames(name, query);
    }

    public boolean isRegistered(ObjectName name)
    {
        return m_server.isRegistered(name);
    }

    public Integer getMBeanCount()
    {
        return m_server.getMBeanCount();
    }

    public Object getAttribute(ObjectName name, String attribute)
        throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException
    {
        return m_server.getAttribute(name, attribute);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes)
        throws InstanceNotFoundException, ReflectionException
    {
        return m_server.getAttributes(name, attributes);
    }

    public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
        AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        m_server.setAttribute(name, attribute);
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
        throws InstanceNotFoundException, ReflectionException
    {
        return m_server.setAttributes(name, attributes);
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        return m_server.invoke(name, operationName, params, signature);
    }

    public String getDefaultDomain()
    {
        return m_server.getDefaultDomain();
    }

    public String[] getDomains()
    {
        return m_server.getDomains();
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
                                        Object handback) throws InstanceNotFoundException
    {
        m_server.addNotificationListener(name, listener, filter, handback);
    }

    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
                                        Object handback) throws InstanceNotFoundException
    {
        m_server.addNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener)
        throws InstanceNotFoundException, ListenerNotFoundException
    {
        m_server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
                                           Object handback) throws InstanceNotFoundException, ListenerNotFoundException
    {
        m_server.removeNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
        throws InstanceNotFoundException, ListenerNotFoundException
    {
        m_server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener,
                                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException
    {
        m_server.removeNotificationListener(name, listener, filter, handback);
    }

    public MBeanInfo getMBeanInfo(ObjectName name)
        throws InstanceNotFoundException, IntrospectionException, ReflectionException
    {
        return m_server.getMBeanInfo(name);
    }

    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException
    {
        return m_server.isInstanceOf(name, className);
    }

    public Object instantiate(String className) throws ReflectionException, MBeanException
    {
        return m_server.instantiate(className);
    }

    public Object instantiate(String className, ObjectName loader)
        throws ReflectionException, MBeanException, InstanceNotFoundException
    {
        return m_server.instantiate(className, loader);
    }

    public Object instantiate(String className, Object[] params, String[] signature)
        throws ReflectionException, MBeanException
    {
        return m_server.instantiate(className, params, signature);
    }

    public Object instantiate(String className, ObjectName loader, Object[] params, String[] signature)
        throws ReflectionException, MBeanException, InstanceNotFoundException
    {
        return m_server.instantiate(className, loader, params, signature);
    }

    public ClassLoader getClassLoaderFor(ObjectName name) throws InstanceNotFoundException
    {
        return m_server.getClassLoaderFor(name);
    }

    public ClassLoader getClassLoader(ObjectName name) throws InstanceNotFoundException
    {
        return m_server.getClassLoader(name);
    }

    public ClassLoaderRepository getClassLoaderRepository()
    {
        return m_server.getClassLoaderRepository();
    }
}
