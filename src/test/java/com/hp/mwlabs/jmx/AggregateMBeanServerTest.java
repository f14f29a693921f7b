/*
 * Mirrors MBeans of component servers in an AggregateMBeanServer. It checks that calls through the
 * aggregate reach the component's MBean, and that later registrations and unregistrations are
 * followed until the component is removed. It also checks which ids and names the aggregate
 * refuses.
 */
package com.hp.mwlabs.jmx;

import static org.junit.Assert.*;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mwlabs.jmx.mbeanserver.ExtendedMBeanServerImpl;
import com.hp.mwlabs.jmx.mbeanserver.ExtendedMBeanServerImplTest.Counter;

import javax.management.Attribute;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServerDelegate;
import javax.management.ObjectName;

import org.junit.Test;

public class AggregateMBeanServerTest {

    Counter m_counter = new Counter();
    ExtendedMBeanServerImpl m_component;
    AggregateMBeanServer m_aggregate;

    /**
     * Builds a fresh component holding m_counter as d:type=C,name=a and adds it under id. The
     * aggregate exposes it with the id and a dot before the domain, so c1 gives
     * c1.d:type=C,name=a.
     */
    ObjectName mirror(String id) throws Exception {
        m_component = new ExtendedMBeanServerImpl();
        m_component.registerMBean(m_counter, new ObjectName("d:type=C,name=a"));
        m_aggregate = new AggregateMBeanServer();
        m_aggregate.addMBeanServer(id, m_component);
        return new ObjectName(id + ".d:type=C,name=a");
    }

    @Test
    public void testMirror() throws Exception {
        ObjectName a = mirror("c1");
        // the aggregate's delegate and the one mirrored MBean
        assertEquals(2, m_aggregate.queryNames(null, null).size());
        assertTrue(m_aggregate.isRegistered(a));
        // The mirrored name leads to the shared m_counter, so 4 plus the added 2 gives the 6 read
        // back.
        m_aggregate.setAttribute(a, new Attribute("Count", 4));
        assertEquals(4, m_counter.m_count);
        assertEquals(6, m_aggregate.invoke(a, "add", new Object[] {2}, new String[] {"int"}));
        assertEquals(6, m_aggregate.getAttribute(a, "Count"));
        assertEquals(Counter.class.getName(), m_aggregate.getMBeanInfo(a).getClassName());

        ObjectName b = new ObjectName("d:type=C,name=b");
        // Registered on the component after it was added, yet still seen through the aggregate.
        m_component.registerMBean(new Counter(), b);
        assertTrue(m_aggregate.isRegistered(new ObjectName("c1.d:type=C,name=b")));
        m_component.unregisterMBean(b);
        assertFalse(m_aggregate.isRegistered(new ObjectName("c1.d:type=C,name=b")));

        m_aggregate.removeMBeanServer("c1");
        assertFalse(m_aggregate.isRegistered(a));
        // a removed server is no longer followed, and its id is free again
        m_component.registerMBean(new Counter(), b);
        assertFalse(m_aggregate.isRegistered(new ObjectName("c1.d:type=C,name=b")));
        // Re-adding picks up name=b, which was registered while the component was detached.
        m_aggregate.addMBeanServer("c1", m_component);
        assertTrue(m_aggregate.isRegistered(new ObjectName("c1.d:type=C,name=b")));
    }

    @Test
    public void testErrors() throws Exception {
        ObjectName a = mirror("c1");
        // an id is taken whether or not its server has MBeans to mirror
        m_aggregate.addMBeanServer("empty", new ExtendedMBeanServerImpl());
        // A second add under either id is refused, with the id in the message.
        String[] taken = {"c1", "empty"};
        for (int i = 0; i < taken.length; i++) {
            try {
                m_aggregate.addMBeanServer(taken[i], new ExtendedMBeanServerImpl());
                fail();
            } catch (LocalizedIllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(taken[i]));
            }
        }
        // Neither a mirrored MBean nor the aggregate's own delegate can be unregistered through
        // the aggregate, and each stays registered after the refusal.
        ObjectName[] refused = {a, MBeanServerDelegate.DELEGATE_NAME};
        for (int i = 0; i < refused.length; i++) {
            try {
                m_aggregate.unregisterMBean(refused[i]);
                fail();
            } catch (MBeanRegistrationException e) {
            }
            assertTrue(m_aggregate.isRegistered(refused[i]));
        }
    }
}
