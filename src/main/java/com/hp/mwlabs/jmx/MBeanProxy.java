/*
 * Each method calls the MBeanServer method of the same name on m_source with m_name as the target
 * and returns its result unchanged. getAttribute, setAttribute and invoke need to catch only
 * InstanceNotFoundException, because every other checked exception those server methods throw is
 * also declared by the DynamicMBean method. getAttributes, setAttributes and getMBeanInfo catch
 * JMException, which covers InstanceNotFoundException and, for getMBeanInfo,
 * IntrospectionException and ReflectionException too.
 */
package com.hp.mwlabs.jmx;

import java.lang.reflect.UndeclaredThrowableException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * DynamicMBean that hands every call to the MBean of a given name in another MBean server.
 * Exceptions a DynamicMBean method cannot throw are wrapped in MBeanException where the method
 * declares it, else in UndeclaredThrowableException.
 */
public class MBeanProxy implements DynamicMBean
{
    /**
     * The target's name in m_source; both fields are set only in the constructor.
     */
    private ObjectName m_name;
    private MBeanServer m_source;

    public MBeanProxy(ObjectName name, MBeanServer source)
    {
        m_name = name;
        m_source = source;
    }

    public Object getAttribute(String attribute)
        throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        try {
            return m_source.getAttribute(m_name, attribute);
        } catch (InstanceNotFoundException e) {
            // If the target is no longer registered, the caller gets an MBeanException whose
            // getTargetException is the InstanceNotFoundException.
            throw new MBeanException(e);
        }
    }

    public void setAttribute(Attribute attribute)
        throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        try {
            m_source.setAttribute(m_name, attribute);
        } catch (InstanceNotFoundException e) {
            throw new MBeanException(e);
        }
    }

    public AttributeList getAttributes(String[] attributes)
    {
        try {
            return m_source.getAttributes(m_name, attributes);
        } catch (JMException e) {
            // The JMException stays reachable through getUndeclaredThrowable.
            throw new UndeclaredThrowableException(e);
        }
    }

    public AttributeList setAttributes(AttributeList attributes)
    {
        try {
            // As with any MBeanServer, the returned list holds only the attributes actually set,
            // so it may be shorter than the input.
            return m_source.setAttributes(m_name, attributes);
        } catch (JMException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    public Object invoke(String actionName, Object[] params, String[] signature)
        throws MBeanException, ReflectionException
    {
        try {
            return m_source.invoke(m_name, actionName, params, signature);
        } catch (InstanceNotFoundException e) {
            throw new MBeanException(e);
        }
    }

    public MBeanInfo getMBeanInfo()
    {
        try {
            return m_source.getMBeanInfo(m_name);
        } catch (JMException e) {
            throw new UndeclaredThrowableException(e);
        }
    }
}
