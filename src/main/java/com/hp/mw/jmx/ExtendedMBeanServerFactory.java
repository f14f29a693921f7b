package com.hp.mw.jmx;

import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Names the MBean server of this JVM.
 */
public final class ExtendedMBeanServerFactory
{
    private static final ObjectName s_mbeanServerName;

    static {
        try {
            s_mbeanServerName = ExtendedModelMBean.createName("com.hp.mw.jmx", "MBeanServer", "MBeanServer", null);
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }

    private ExtendedMBeanServerFactory()
    {
    }

    /**
     * Returns the ObjectName of this JVM's MBean server; its locationIP key holds this host's address.
     */
    public static ObjectName getMBeanServerName()
    {
        return s_mbeanServerName;
    }
}
