package com.hp.mw.jmx;

import javax.management.AttributeList;
import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Sent through the MBeanServerDelegate after attributes of an MBean have been set.
 */
public class MBeanChangeNotification extends Notification
{
    public static final String NOTIFICATION_TYPE = "jmx.mbean.change";

    private ObjectName m_name;
    private AttributeList m_attributes;

    public MBeanChangeNotification(Object source, long sequence, ObjectName name, AttributeList attributes)
    {
        super(NOTIFICATION_TYPE, source, sequence);
        m_name = name;
        m_attributes = attributes;
    }

    /**
     * Returns the name of the MBean whose attributes were set.
     */
    public ObjectName getMBeanName()
    {
        return m_name;
    }

    /**
     * Returns the attributes that were set, with their new values.
     */
    public AttributeList getAttributes()
    {
        return m_attributes;
    }
}
