/*
 * Exercises ModelMBeanInfoBuilder in three ways: assembling info by hand with the builder,
 * introspecting a target object, and reading an XML descriptor from a URL or from the class path.
 * Pool is the managed resource throughout. Several tests wrap the result in ExtendedModelMBean to
 * show that the generated getter and setter descriptors reach the Pool instance. The error tests
 * pin down the messages of LocalizedIOException and of the warning logged under the com.hp.mw
 * logger.
 */
package com.hp.mw.jmx.modelmbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mw.common.io.LocalizedIOException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import org.junit.Test;

public class ModelMBeanInfoBuilderTest
{
    /** A bean without a descriptor on the class path. */
    public static class Plain
    {
        /**
         * Introspection of this class is expected to yield an attribute named Count, capitalised
         * from the getter, which the fallback test checks.
         */
        public int getCount()
        {
            return 7;
        }
    }

    @Test
    public void builderMakesInfoThatReadsAndWritesTheTarget() throws Exception
    {
        Pool pool = new Pool();
        ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder();
        builder.setClassName(Pool.class.getName());
        builder.setDescription("pool");
        builder.setMBeanDescriptor(new DescriptorSupport(new String[] {"name=Pool", "descriptorType=mbean"}));
        // The attribute is named by the property alone. With the flag false it comes out writable
        // and bound to this pool instance, so the setAttribute below changes pool itself.
        builder.addProperty("size", false, pool, "int");
        // Prefix and property are joined into the attribute name dbname. With the flag true the
        // attribute is read-only and no setName operation is added, while its value still comes
        // from Pool.getName, hence main.
        builder.addProperty("db", "name", true, pool, "java.lang.String");
        ModelMBeanInfo info = builder.getModelMBeanInfo();
        assertEquals("pool", info.getDescription());
        assertTrue(info.getAttribute("size").isWritable());
        assertTrue(!info.getAttribute("dbname").isWritable());
        assertNull(info.getOperation("setName"));

        ExtendedModelMBean mbean = new ExtendedModelMBean(info);
        assertEquals("main", mbean.getAttribute("dbname"));
        // Integer 9 goes through the descriptor's setter to Pool.setSize, so both the pool field
        // and a fresh read see 9.
        mbean.setAttribute(new Attribute("size", Integer.valueOf(9)));
        assertEquals(9, pool.getSize());
        assertEquals(Integer.valueOf(9), mbean.getAttribute("size"));
    }

    @Test
    public void buildInfoFromTargetIntrospectsPropertiesAndMethods() throws Exception
    {
        // With no descriptor file, attributes take the capitalised bean property names, Size and
        // Name, and keep their accessor names in the getMethod and setMethod descriptor fields.
        ModelMBeanInfo info = ModelMBeanInfoBuilder.buildInfoFromTarget(new Pool());
        ModelMBeanAttributeInfo size = info.getAttribute("Size");
        assertEquals("int", size.getType());
        assertEquals("getSize", size.getDescriptor().getFieldValue("getMethod"));
        assertEquals("setSize", size.getDescriptor().getFieldValue("setMethod"));
        // Pool has getName but no setName, so Name is read-only.
        assertTrue(!info.getAttribute("Name").isWritable());
        // A public method that is not an accessor, such as resize, becomes an operation with its
        // Java return type.
        assertEquals("java.lang.String", info.getOperation("resize").getReturnType());
    }

    @Test
    public void buildInfoFromURLReadsTheDescriptor() throws Exception
    {
        // Role names in the descriptor file are translated through this map. The value for ops
        // carries spaces that end up trimmed, since resize gets exactly Operator.
        Map roleMap = new HashMap();
        roleMap.put("admin", "Administrator");
        roleMap.put("ops", " Operator ");
        // getResource resolves Pool.mbean relative to Pool's package, so the file sits beside
        // Pool.class.
        ModelMBeanInfo info = ModelMBeanInfoBuilder.buildInfoFromURL(new Pool(),
                Pool.class.getResource("Pool.mbean"), roleMap);

        ModelMBeanAttributeInfo size = info.getAttribute("Size");
        assertEquals("Pool size", size.getDescription());
        assertEquals("int", size.getType());
        assertTrue(size.isReadable() && size.isWritable());
        Descriptor sizeDesc = size.getDescriptor();
        assertEquals("getSize", sizeDesc.getFieldValue("getMethod"));
        assertEquals("setSize", sizeDesc.getFieldValue("setMethod"));
        // Two getter roles survive the mapping for Size, while only the role mapped to
        // Administrator may set it.
        assertEquals(2, ((String[]) sizeDesc.getFieldValue("getterRoles")).length);
        assertArrayEquals(new String[] {"Administrator"}, (String[]) sizeDesc.getFieldValue("setterRoles"));
        // access "read" with a named getter; the unmapped role is dropped
        ModelMBeanAttributeInfo label = info.getAttribute("Label");
        // The descriptor names getName as getter for an attribute called Label, so attribute names
        // need not match method names.
        assertEquals("getName", label.getDescriptor().getFieldValue("getMethod"));
        assertTrue(label.isReadable() && !label.isWritable());
        // With its role unmapped the array is empty rather than null; a null here would fail on
        // length.
        assertEquals(0, ((String[]) label.getDescriptor().getFieldValue("getterRoles")).length);

        ModelMBeanOperationInfo resize = info.getOperation("resize");
        assertEquals("Resize", resize.getDescription());
        assertEquals("java.lang.String", resize.getReturnType());
        // The impact given in the file comes out as MBeanOperationInfo.ACTION.
        assertEquals(MBeanOperationInfo.ACTION, resize.getImpact());
        assertEquals("int", resize.getSignature()[0].getType());
        assertEquals("java.lang.String", resize.getSignature()[1].getType());
        assertArrayEquals(new String[] {"Operator"}, (String[]) resize.getDescriptor().getFieldValue("roles"));

        // The MBean-level description and descriptor fields also come from Pool.mbean.
        // enforceWithoutSecurityService is kept as the string true, not a Boolean.
        assertEquals("A pool", info.getDescription());
        Descriptor mbeanDesc = info.getMBeanDescriptor();
        assertEquals("OnUpdate", mbeanDesc.getFieldValue("persistPolicy"));
        assertEquals("true", mbeanDesc.getFieldValue("enforceWithoutSecurityService"));
    }

    @Test
    public void buildInfoFromURLFailsReadablyOnMissingOrMalformedFile() throws Exception
    {
        File file = File.createTempFile("broken", ".mbean");
        file.deleteOnExit();
        // The element is cut off mid-tag, so the file opens but parsing fails.
        Files.writeString(file.toPath(), "<MBean><Attribute");
        try {
            ModelMBeanInfoBuilder.buildInfoFromURL(new Pool(), file.toURI().toURL(), null);
            fail();
        } catch (LocalizedIOException e) {
            assertEquals("The MBean descriptor cannot be parsed", e.getMessage());
        }
        // Deleting the file keeps its URL valid but makes opening fail, which gives the second,
        // different message.
        file.delete();
        try {
            ModelMBeanInfoBuilder.buildInfoFromURL(new Pool(), file.toURI().toURL(), null);
            fail();
        } catch (LocalizedIOException e) {
            // Only the end of the message, the part naming the file, is compared.
            assertTrue(e.getMessage(), e.getMessage().endsWith(file.getName() + " cannot be opened"));
        }
    }

    @Test
    public void descriptorFromClassPathElseIntrospectionWithWarning() throws Exception
    {
        // A null URL makes the builder look on the class path; the description A pool shows
        // Pool.mbean was found there.
        ModelMBeanInfo info = ModelMBeanInfoBuilder.buildInfoFromTargetOrURL(new Pool(), null);
        assertEquals("A pool", info.getDescription());
        // Built from the target alone, the model MBean reads the initial size 4 of a new Pool.
        assertEquals(Integer.valueOf(4), new ExtendedModelMBean(new Pool()).getAttribute("Size"));

        final List records = new ArrayList();
        Handler handler = new Handler() {
            public void publish(LogRecord record)
            {
                records.add(record);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // Records logged on com.hp.mw or a logger below it reach this logger's handlers, so one
        // handler catches the warning wherever under that name it is raised.
        Logger logger = Logger.getLogger("com.hp.mw");
        logger.addHandler(handler);
        try {
            info = ModelMBeanInfoBuilder.buildInfoFromTargetOrURL(new Plain(), null);
        } finally {
            // Removed in finally so a failed call leaves no handler attached for later tests.
            logger.removeHandler(handler);
        }
        assertNotNull(info.getAttribute("Count"));
        // The warning must be the first record published during the call.
        LogRecord warning = (LogRecord) records.get(0);
        assertEquals(Level.WARNING, warning.getLevel());
        assertTrue(warning.getMessage(), warning.getMessage().startsWith(
                "The MBean descriptor of " + Plain.class.getName() + " cannot be used"));
    }
}
