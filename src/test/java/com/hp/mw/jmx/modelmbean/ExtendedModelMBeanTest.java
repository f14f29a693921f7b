/*
 * Checks ExtendedModelMBean both through an MBean server and directly. Every constructor yields a
 * readable and writable size attribute, and defaults and attribute errors map to the expected JMX
 * exceptions. Attribute change listeners fire for one attribute or for all. A persistence adapter
 * named in the MBean descriptor stores and reloads state, and createName builds object names in
 * two forms. Pool is the managed class, and its resource Pool.mbean feeds the constructors that
 * take a URL.
 */
package com.hp.mw.jmx.modelmbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;

import org.junit.Test;

public class ExtendedModelMBeanTest
{
    /**
     * Filled by m_listener; JUnit makes a new instance for each test, so every test starts with an
     * empty list.
     */
    private final List m_received = new ArrayList();

    private final NotificationListener m_listener = new NotificationListener() {
        public void handleNotification(Notification notification, Object handback)
        {
            m_received.add(notification);
        }
    };

    private static ModelMBeanInfo poolInfo(Pool pool)
    {
        ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder();
        builder.setClassName(Pool.class.getName());
        // Describes only the size property, with type int and named in lower case, which is why
        // MBeans built from this info use "size".
        builder.addProperty("size", false, pool, "int");
        return builder.getModelMBeanInfo();
    }

    @Test
    public void everyConstructorMakesAWorkingMBean() throws Exception
    {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // The first two take their info from poolInfo, and the rest build it from Pool.mbean or
        // from the Pool itself, so the attribute name differs by index.
        ExtendedModelMBean[] mbeans = {
            new ExtendedModelMBean(poolInfo(new Pool())),
            new ExtendedModelMBean(new Pool(), poolInfo(new Pool())),
            new ExtendedModelMBean(new Pool(), Pool.class.getResource("Pool.mbean")),
            new ExtendedModelMBean(new Pool(), Pool.class.getResource("Pool.mbean"), null),
            new ExtendedModelMBean(new Pool()),
            new ExtendedModelMBean(new Pool(), (java.util.Map) null),
        };
        for (int i = 0; i < mbeans.length; i++) {
            ObjectName name = new ObjectName("test:type=Pool,id=" + i);
            server.registerMBean(mbeans[i], name);
            // For example, i = 3 picks "Size", writes 3 and reads 3 back.
            String size = i < 2 ? "size" : "Size";
            // Each new Pool reports size 4 before any write.
            assertEquals(Integer.valueOf(4), server.getAttribute(name, size));
            server.setAttribute(name, new Attribute(size, Integer.valueOf(i)));
            assertEquals(Integer.valueOf(i), server.getAttribute(name, size));
        }
        // id=2 was built from Pool.mbean and holds 2 after the loop; resize(3, "go") returns
        // "go:3" and leaves Size at 3.
        ObjectName name = new ObjectName("test:type=Pool,id=2");
        assertEquals("go:3", server.invoke(name, "resize", new Object[] {Integer.valueOf(3), "go"},
                new String[] {"int", "String"}));
        assertEquals(Integer.valueOf(3), server.getAttribute(name, "Size"));
    }

    @Test
    public void getAndSetAttributes() throws Exception
    {
        // A String attribute that has only a descriptor default, which getAttribute returns.
        DescriptorSupport colour = new DescriptorSupport(new String[] {
            "name=colour", "descriptorType=attribute", "default=blue"});
        ModelMBeanAttributeInfo colourInfo = new ModelMBeanAttributeInfo("colour", "java.lang.String",
                "default only", true, false, false, colour);
        DescriptorSupport weight = new DescriptorSupport(new String[] {
            "name=weight", "descriptorType=attribute", "default=heavy"});
        // Declared int but defaulting to the string heavy, so reading it fails with a wrapped
        // InvalidAttributeValueException and the message checked below.
        ModelMBeanAttributeInfo weightInfo = new ModelMBeanAttributeInfo("weight", "int",
                "wrong default", true, false, false, weight);
        ExtendedModelMBean mbean = new ExtendedModelMBean(new ModelMBeanInfoSupport(Pool.class.getName(),
                null, new ModelMBeanAttributeInfo[] {colourInfo, weightInfo}, null, null, null));
        assertEquals("blue", mbean.getAttribute("colour"));
        try {
            mbean.getAttribute("weight");
            fail();
        } catch (MBeanException e) {
            assertTrue(e.getTargetException() instanceof InvalidAttributeValueException);
            assertEquals("The value of the attribute weight should be of type int but is a java.lang.String",
                    e.getTargetException().getMessage());
        }
        try {
            // A null name gives a RuntimeOperationsException, not an MBeanException.
            mbean.getAttribute(null);
            fail();
        } catch (RuntimeOperationsException e) {
            assertEquals("The attribute name is null", e.getTargetException().getMessage());
        }
        try {
            // An undeclared name comes back wrapped in MBeanException rather than thrown as
            // AttributeNotFoundException itself.
            mbean.getAttribute("missing");
            fail();
        } catch (MBeanException e) {
            assertTrue(e.getTargetException() instanceof AttributeNotFoundException);
        }

        Pool pool = new Pool();
        mbean = new ExtendedModelMBean(pool, ModelMBeanInfoBuilder.buildInfoFromTarget(pool));
        // A null list of names yields every attribute that the target-built info declares, three
        // for Pool.
        AttributeList all = mbean.getAttributes(null);
        assertEquals(3, all.size());
        AttributeList set = new AttributeList();
        set.add(new Attribute("Size", Integer.valueOf(12)));
        // The returned list holds the one attribute set, and the write reaches the Pool object.
        assertEquals(1, mbean.setAttributes(set).size());
        assertEquals(12, pool.getSize());
    }

    @Test
    public void attributeChangeListenersForOneAndForAll() throws Exception
    {
        Pool pool = new Pool();
        ExtendedModelMBean mbean = new ExtendedModelMBean(pool, Pool.class.getResource("Pool.mbean"));
        // Listens to Size only, with handback one; setting Size to 5 yields one
        // AttributeChangeNotification carrying the name and the new value.
        mbean.addAttributeChangeNotificationListener(m_listener, "Size", "one");
        mbean.setAttribute(new Attribute("Size", Integer.valueOf(5)));
        assertEquals(1, m_received.size());
        AttributeChangeNotification change = (AttributeChangeNotification) m_received.get(0);
        assertEquals("Size", change.getAttributeName());
        assertEquals(Integer.valueOf(5), change.getNewValue());
        mbean.removeAttributeChangeNotificationListener(m_listener, "Size");

        // A null attribute name subscribes to all attributes; after it is removed with null,
        // setting 7 leaves the count at 2.
        mbean.addAttributeChangeNotificationListener(m_listener, null, "all");
        mbean.setAttribute(new Attribute("Size", Integer.valueOf(6)));
        assertEquals(2, m_received.size());
        mbean.removeAttributeChangeNotificationListener(m_listener, null);
        mbean.setAttribute(new Attribute("Size", Integer.valueOf(7)));
        assertEquals(2, m_received.size());
    }

    /** Keeps the attributes stored through it in memory. */
    static class MemoryAdapter implements ModelMBeanPersistenceAdapter
    {
        /**
         * Null until the first store, so load returns null before then.
         */
        AttributeList m_stored;
        String m_where;

        public AttributeList load(String name, String location, String persistName)
        {
            return m_stored;
        }

        public void store(String name, String location, String persistName, AttributeList attributes)
        {
            // Records the three keys, for example pool@disk/p1 for the descriptor below.
            m_where = name + "@" + location + "/" + persistName;
            m_stored = attributes;
        }
    }

    @Test
    public void loadAndStoreThroughThePersistenceAdapter() throws Exception
    {
        MemoryAdapter adapter = new MemoryAdapter();
        Pool pool = new Pool();
        ModelMBeanInfo info = ModelMBeanInfoBuilder.buildInfoFromTarget(pool);
        DescriptorSupport descriptor = new DescriptorSupport(new String[] {"name=pool", "descriptorType=mbean",
            "persistLocation=disk", "persistName=p1"});
        // The adapter object itself goes into the descriptor, not a class name.
        descriptor.setField("persistAdapter", adapter);
        info.setMBeanDescriptor(descriptor);

        ExtendedModelMBean mbean = new ExtendedModelMBean(pool, info);
        mbean.addNotificationListener(m_listener, null, null);
        // Size 8 is what store saves and what a later MBean must see.
        mbean.setAttribute(new Attribute("Size", Integer.valueOf(8)));
        mbean.store();
        assertEquals("pool@disk/p1", adapter.m_where);
        assertEquals(3, adapter.m_stored.size());

        Pool other = new Pool();
        // Constructing another MBean with the same info loads the stored attributes into its Pool,
        // so other reports 8 without a write.
        new ExtendedModelMBean(other, info);
        assertEquals(8, other.getSize());
        // Load and store notifications reach m_listener, which was added with no filter; the list
        // of types serves as the assertion message.
        mbean.load();
        List types = new ArrayList();
        for (int i = 0; i < m_received.size(); i++) {
            types.add(((Notification) m_received.get(i)).getType());
        }
        assertTrue(types.toString(), types.contains(ExtendedModelMBean.NOTIFICATION_TYPE_STORE));
        assertTrue(types.toString(), types.contains(ExtendedModelMBean.NOTIFICATION_TYPE_LOAD));
    }

    @Test
    public void createNameInBothForms() throws Exception
    {
        Hashtable properties = new Hashtable();
        // The name given as an argument wins over the name entry, and the table itself is left
        // unchanged.
        properties.put("name", "ignored");
        properties.put("node", "n1");
        ObjectName name = ExtendedModelMBean.createName("test", "pool", "Pool", properties);
        assertEquals("pool", name.getKeyProperty("name"));
        assertEquals("Pool", name.getKeyProperty("type"));
        assertEquals("n1", name.getKeyProperty("node"));
        // locationIP is filled in when the table lacks it, but it is not written back to the
        // table.
        assertTrue(name.getKeyProperty("locationIP").length() > 0);
        assertEquals("ignored", properties.get("name"));
        assertNull(properties.get("locationIP"));

        properties.put("locationIP", "here");
        // The five-argument form joins the two names with a dot and keeps a locationIP supplied in
        // the table.
        name = ExtendedModelMBean.createName("test", "server", "pool", "Pool", properties);
        assertEquals("server.pool", name.getKeyProperty("name"));
        assertEquals("here", name.getKeyProperty("locationIP"));
    }
}
