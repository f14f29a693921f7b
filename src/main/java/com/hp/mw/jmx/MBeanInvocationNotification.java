package com.hp.mw.jmx;

import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Sent through the MBeanServerDelegate after an operation of an MBean has been invoked.
 */
public class MBeanInvocationNotification extends Notification
{
    public static final String NOTIFICATION_TYPE = "jmx.mbean.invocation";

    private ObjectName m_name;

    public MBeanInvocationNotification(Object source, long sequence, ObjectName name)
    {
        super(NOTIFICATION_TYPE, source, sequence);
        m_name = name;
    }

    /**
     * Returns the name of the MBean whose operation was invoked.
     */
    public ObjectName getMBeanName()
    {
        return m_name;
    }
}
