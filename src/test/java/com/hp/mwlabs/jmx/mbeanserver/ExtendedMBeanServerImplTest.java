/*
 * Tests ExtendedMBeanServerImpl directly with the small standard MBean Counter. It covers
 * registration by object and by class name, attribute and invoke calls, and the notifications the
 * delegate sends for each change. It also covers MBean proxies, self-naming through
 * MBeanRegistration, the server's own name, and how failed creation and duplicate names are
 * reported.
 */
package com.hp.mwlabs.jmx.mbeanserver;

import static org.junit.Assert.*;

import com.hp.mw.jmx.MBeanChangeNotification;
import com.hp.mw.jmx.MBeanInvocationNotification;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.management.*;

import org.junit.Test;

public class ExtendedMBeanServerImplTest {

    public interface CounterMBean {
        int getCount();
        void setCount(int count);
        int add(int n);
    }

    /**
     * Also used by AggregateMBeanServerTest; m_count is public so tests can read it without going
     * through the server.
     */
    public static class Counter implements CounterMBean {
        public int m_count;
        public int getCount() { return m_count; }
        public void setCount(int count) { m_count = count; }
        /**
         * Returns the new total, so add(2) on 7 gives 9.
         */
        public int add(int n) { return m_count += n; }
    }

    // implements CounterMBean a second time, so its interfaces must be gathered without duplicates
    public static class Counter2 extends Counter implements CounterMBean {
    }

    // names itself when registered under a null name
    public static class SelfNamed extends Counter implements MBeanRegistration {
        /**
         * Ignores the name given and always answers A, so registering under null ends up at A.
         */
        public ObjectName preRegister(MBeanServer server, ObjectName name) { return A; }
        public void postRegister(Boolean done) {}
        public void preDeregister() {}
        public void postDeregister() {}
    }

    /**
     * name turns MalformedObjectNameException into an unchecked exception so these constants can
     * be set in a static initializer.
     */
    static final ObjectName A = name("test:name=a"), B = name("test:name=b");
    static final String[] INT = {"int"};

    static ObjectName name(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The first changed Attribute of an MBeanChangeNotification.
     */
    static Attribute attr(Notification n) {
        return (Attribute) ((MBeanChangeNotification) n).getAttributes().get(0);
    }

    @Test
    public void testServer() throws Exception {
        ExtendedMBeanServerImpl server = new ExtendedMBeanServerImpl();
        List heard = new ArrayList();
        // Every notification from the delegate is collected in order.
        server.addNotificationListener(MBeanServerDelegate.DELEGATE_NAME, (n, h) -> heard.add(n), null, null);
        Counter counter = new Counter();
        server.registerMBean(counter, A);
        server.createMBean(Counter.class.getName(), B);
        assertEquals(new HashSet(Arrays.asList(A, B)), server.queryNames(name("test:*"), null));
        server.setAttribute(A, new Attribute("Count", 5));
        server.setAttributes(A, new AttributeList(Arrays.asList(new Attribute("Count", 7))));
        assertEquals(9, server.invoke(A, "add", new Object[] {2}, INT));
        assertEquals(9, server.getAttribute(A, "Count"));
        server.unregisterMBean(B);
        assertFalse(server.isRegistered(B));

        // Six notifications: registration of A, creation of B, setAttribute, setAttributes, invoke
        // and unregistration of B; getAttribute and queryNames add none.
        assertEquals(6, heard.size());
        assertEquals(A, ((MBeanServerNotification) heard.get(0)).getMBeanName());
        assertEquals(A, ((MBeanChangeNotification) heard.get(2)).getMBeanName());
        assertEquals(5, attr((Notification) heard.get(2)).getValue());
        assertEquals(7, attr((Notification) heard.get(3)).getValue());
        assertEquals(A, ((MBeanInvocationNotification) heard.get(4)).getMBeanName());
        assertEquals(B, ((MBeanServerNotification) heard.get(5)).getMBeanName());

        ObjectName model = name("test:name=model");
        // A model MBean over the same counter sees its count 9, and add(1) makes 10.
        server.registerMBean(new ExtendedModelMBean(counter), model);
        assertEquals(9, server.getAttribute(model, "Count"));
        assertEquals(10, server.invoke(model, "add", new Object[] {1}, INT));
    }

    @Test
    public void testProxy() throws Exception {
        ExtendedMBeanServerImpl server = new ExtendedMBeanServerImpl();
        Counter counter = new Counter2();
        server.registerMBean(counter, A);
        // The proxy casts to CounterMBean and each call reaches counter itself.
        CounterMBean proxy = (CounterMBean) server.getMBeanProxy(A);
        assertEquals(3, proxy.add(3));
        assertEquals(3, counter.m_count);
        assertEquals(3, proxy.getCount()); // needs -Djmx.invoke.getters=true

        server = new ExtendedMBeanServerImpl();
        assertEquals(A, server.registerMBean(new SelfNamed(), null).getObjectName());
        assertEquals(2, ((CounterMBean) server.getMBeanProxy(A)).add(2));
    }

    @Test
    public void testMBeanServerName() throws Exception {
        ObjectName name = new ExtendedMBeanServerImpl().getMBeanServerName();
        // The server's name carries this host's address in the key locationIP.
        assertEquals(InetAddress.getLocalHost().getHostAddress(), name.getKeyProperty("locationIP"));
    }

    @Test
    public void testErrors() throws Exception {
        ExtendedMBeanServerImpl server = new ExtendedMBeanServerImpl();
        try {
            // An unknown class is reported as MBeanException with ClassNotFoundException as cause.
            server.createMBean("no.such.Class", B);
            fail();
        } catch (MBeanException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
        server.registerMBean(new Counter(), A);
        try {
            // A second MBean under the taken name A is refused.
            server.registerMBean(new javax.management.timer.Timer(), A);
            fail();
        } catch (InstanceAlreadyExistsException e) {
        }
        // the rejected MBean did not replace the interfaces of the registered one
        assertEquals(1, ((CounterMBean) server.getMBeanProxy(A)).add(1));
    }
}
