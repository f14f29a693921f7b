package com.hp.mw.jmx;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * MBean server that has a name of its own and hands out typed proxies for its MBeans.
 */
public interface ExtendedMBeanServer extends MBeanServer
{
    /**
     * Returns the ObjectName of this JVM's MBean server.
     */
    public ObjectName getMBeanServerName();

    /**
     * Returns an object that implements every interface of the MBean registered as objectName and
     * turns each call into an invoke of that MBean.
     */
    public Object getMBeanProxy(ObjectName objectName);

    /**
     * Stops the server.
     */
    public void stop();
}
