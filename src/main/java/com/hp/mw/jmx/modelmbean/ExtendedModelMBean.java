package com.hp.mw.jmx.modelmbean;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mw.common.util.ResourceManager;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.RequiredModelMBean;

/**
 * Extended model mbean.
 * Helper class used to build an MBean. It extends the required model mbean.
 * It provides the functionality to
 * <UL>
 * <LI>create an MBean from a model mbean info (optionally persistent MBean),
 * an extended descriptor file or a managed resource.
 * <LI>use static methods to create MBean ObjectNames.
 * </UL>
 *
 */
public class ExtendedModelMBean extends RequiredModelMBean
        implements ModelMBean, NotificationListener, NotificationFilter
{
// Static -----------------------------------------------------------------------------------------------------------

    private static final String CLASS = ExtendedModelMBean.class.getName();

// Public -----------------------------------------------------------------------------------------------------------

    /**
     * Notification type used for notification when a load or store operation is completed.
     */
    public static final String NOTIFICATION_TYPE_LOAD = "jmx.modelmbean.load";
    public static final String NOTIFICATION_TYPE_STORE = "jmx.modelmbean.store";

// Private ----------------------------------------------------------------------------------------------------------

    private LogChannel m_channel = LogChannelFactory.getChannel();
    private ModelMBeanInfo m_mmbInfo;

// Constructors -----------------------------------------------------------------------------------------------------

    public ExtendedModelMBean(ModelMBeanInfo modelMBeanInfo)
            throws MBeanException, RuntimeOperationsException
    {
        setModelMBeanInfo(modelMBeanInfo);
        m_mmbInfo = (ModelMBeanInfo) getMBeanInfo();
        // Calling the superclass with a null name skips this class's per-attribute loop and
        // registers for the changes of every attribute at once.
        super.addAttributeChangeNotificationListener(this, null, null);
        // This object is both listener and filter. isNotificationEnabled accepts everything and
        // handleNotification does nothing, so the registration has no visible effect.
        addNotificationListener(this, this, null);
        // load persistable MBean
        try {
            // Loading reads the persistence fields from the MBean descriptor, so it must come
            // after setModelMBeanInfo. A failure here is only logged, and the MBean is still
            // constructed without persisted values.
            load();
        } catch (Exception x) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, x);
        }
    }

    public ExtendedModelMBean(Object managedResource, ModelMBeanInfo modelMBeanInfo)
            throws MBeanException, RuntimeOperationsException
    {
        try {
            setModelMBeanInfo(modelMBeanInfo);
            m_mmbInfo = (ModelMBeanInfo) getMBeanInfo();
            // "ObjectReference" is the resource type RequiredModelMBean accepts for a plain object
            // reference.
            setManagedResource(managedResource, "ObjectReference") ;
            super.addAttributeChangeNotificationListener(this, null, null);
            addNotificationListener(this, this, null);
            // load persistable MBean
            load();
        } catch (MBeanException e) {
            // Rethrown unchanged so it is not wrapped twice. Other checked exceptions, e.g. from
            // setManagedResource, are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new MBeanException(e);
        }
    }

    /**
     * Create an extended model mbean from a resource object and an extended
     * model mbean file.
     *
     * @param obj
     *      The resource to manage.
     * @param resource
     *      The extended model mbean configuration file.
     * @throws MBeanException
     *      If the extended model mbean configuration is incorrect.
     */
    public ExtendedModelMBean(Object obj, URL resource) throws MBeanException
    {
        // A null custom map means the builder gets no custom handlers.
        this(obj, resource, null);
    }

    /**
     * Create an extended model mbean from a resource object, an extended
     * model mbean file and an extended model mbean configuration.
     *
     * @param obj
     *      The resource to manage.
     * @param resource
     *      The extended model mbean configuration file.
     * @param customMap
     *      Handler to custom method and constructors in extended model mbean.
     * @throws MBeanException
     *      If the extended model mbean configuration is incorrect.
     */
    public ExtendedModelMBean(Object obj, URL resource, Map customMap)
            throws MBeanException
    {
        try {
            ModelMBeanInfo modelMBeanInfo =
                    ModelMBeanInfoBuilder.buildInfoFromURL(obj, resource, customMap);
            // The info is built from the resource and the URL before anything is set, so a bad
            // configuration fails before any state changes.
            setModelMBeanInfo(modelMBeanInfo);
            m_mmbInfo = (ModelMBeanInfo) getMBeanInfo();

            // Unlike the ModelMBeanInfo constructors, this one neither registers itself as a
            // general notification listener nor loads persisted attributes.
            setManagedResource(obj, "ObjectReference");

            super.addAttributeChangeNotificationListener(this, null, null);
        } catch (MBeanException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MBeanException(e);
        }
    }

    /**
     * Constructs a new modelmbean object that represents the object passed
     * in, building its description from the object.
     *
     * @param managedObj is obj we are weaving.
     *
     * @exception javax.management.MBeanException If the model mbean cannot be built
     */
    public ExtendedModelMBean(Object managedObj) throws MBeanException {
         // The cast picks the Map overload. A bare null would be ambiguous, because the
         // two-argument constructors taking ModelMBeanInfo, URL and Map all accept it after an
         // Object.
         this(managedObj, (Map) null);
    }

    public ExtendedModelMBean(Object managedObj, Map customMap) throws MBeanException {
        try {
            ModelMBeanInfo modelMBeanInfo =
                    ModelMBeanInfoBuilder.buildInfoFromTargetOrURL(managedObj, customMap);
            setModelMBeanInfo(modelMBeanInfo);
            m_mmbInfo = (ModelMBeanInfo) getMBeanInfo();

            // As with the URL constructor, there is no general listener registration and no load
            // here.
            setManagedResource(managedObj, "ObjectReference");

            super.addAttributeChangeNotificationListener(this, null, null);
        } catch (MBeanException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MBeanException(e);
        }
    }

// Public -----------------------------------------------------------------------------------------------------------

    /**
     * Override method from ModelBean to store the mbean info in private attribute.
     *
     * @param modelMBeanInfo
     *      The modelmbean definition.
     *
     * @throws javax.management.MBeanException If a method is called which creates some RuntimeException
     * @throws javax.management.RuntimeOperationsException
     */
    public void setModelMBeanInfo(ModelMBeanInfo modelMBeanInfo)
        throws MBeanException,
        RuntimeOperationsException
    {
      // Keeps m_mmbInfo in step with the superclass's info, because getAttribute reads attribute
      // and MBean descriptors from m_mmbInfo rather than from the superclass.
      super.setModelMBeanInfo(modelMBeanInfo);
      m_mmbInfo = (ModelMBeanInfo) getMBeanInfo();
   }

    /**
     * This method sets the instance Handle to identify a
     * ManagedResource on each request by passing this handle
     *
     * @param mr the resource to be used.
     * @param mr_type is the resource type of OBJECT_REF.
     *
     * @exception javax.management.MBeanException
     *   When a method is called which creates some RuntimeException
     * @exception javax.management.RuntimeOperationsException
     *   If validation of type or the resource fails
     * @exception javax.management.InstanceNotFoundException
     *   If resource not found
     * @exception javax.management.InvalidTargetObjectTypeException
     *   If type is not a known type
     */
    public void setManagedResource(Object mr, String mr_type)
        throws MBeanException,
        RuntimeOperationsException,
        InstanceNotFoundException,
        InvalidTargetObjectTypeException
    {
        super.setManagedResource(mr, mr_type);
    }

    /**
     * Gets the value of a specific attribute of the managed resource.
     * Override RequiredModelMBean: the value comes from the attribute's getMethod
     * if one is set, otherwise from its default value.
     *
     * @param attributeName is the name of the attribute of the managedResource to get the value of.
     *
     * @exception javax.management.AttributeNotFoundException
     *   If the attribute is not found or cannot be retrieved.
     * @exception javax.management.MBeanException
     * @exception javax.management.ReflectionException
     * @exception javax.management.RuntimeOperationsException
     *   If name is null.
     */
    public Object getAttribute(String attributeName)
            throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        Object value = null;

        if (attributeName == null) {
            // RuntimeOperationsException is unchecked, which is why it is not declared in the
            // throws clause.
            throw new RuntimeOperationsException(
                    new LocalizedIllegalArgumentException(CLASS, "MSG_GET_ATTR_NULL_NAME"),
                    ResourceManager.getString(CLASS, "MSG_GET_ATTR_FAILED_NO_NAME"));
        }
        // This runs before the try, so it is the only AttributeNotFoundException that reaches
        // callers unwrapped.
        if (m_mmbInfo == null) {
            throw new AttributeNotFoundException(
                    ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED_NO_INFO", attributeName));
        }

        try {
            ModelMBeanAttributeInfo info = m_mmbInfo.getAttribute(attributeName);
            if (info == null) {
                throw new AttributeNotFoundException(
                        ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED_NO_ATTR_INFO", attributeName));
            }

            // The MBean descriptor must exist
            //
            Descriptor mbeanDescriptor = m_mmbInfo.getMBeanDescriptor();
            if (mbeanDescriptor == null) {
                throw new AttributeNotFoundException(
                        ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED_NO_DESC", attributeName));
            }

            Descriptor descriptor = info.getDescriptor();
            if (descriptor == null) {
                throw new MBeanException(
                        new InvalidAttributeValueException(
                                ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED_NO_ATTR_DESC", attributeName)),
                        ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED", attributeName));
            }

            // Now check if we know how to get this attribute and, if yes, if it is a dynamic one
            // (by virtue of invoke method) and invoke it. Otherwise get annotated value
            //
            String method = (String) descriptor.getFieldValue("getMethod");
            // A getMethod field names an operation that is run through this class's invoke with
            // empty parameter and signature arrays. Without that field, the descriptor's default
            // field is returned, which may be null.
            if (method != null) {
            // call getMethod to get the value.
                value = invoke(method, new Object[]{}, new String[]{});
            } else {
                // return default value
                value = descriptor.getFieldValue("default");
            }

            // A null value is returned without a type check, so a missing default never fails
            // here.
            if (value != null) {
                if (!ModelMBeanUtils.checkTypeMatch(info.getType(), value)) {
                    throw new MBeanException(
                            new InvalidAttributeValueException(
                                ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED_WRONG_TYPE",
                                        attributeName, info.getType(), value.getClass().getName())),
                            ResourceManager.formatString(CLASS, "MSG_GET_ATTR_FAILED", attributeName));
                }
            }
        } catch (MBeanException e) {
            throw e;
        } catch (Exception e) {
            throw new MBeanException(e, ResourceManager.formatString(
                    CLASS, "MSG_GET_ATTR_FAILED_EXCEPTION", attributeName, attributeName, e));
        }

        return value;
    } // end of getAttribute(String name)

    /**
     * Sets the value of a specific attribute of the Managed Resource.
     *
     * @param attribute is the Attribute instance containing the name of
     * the attribute to be set, and the value it is to be set to
     *  in the Managed Resource.
     *
     * @exception javax.management.AttributeNotFoundException
     *   If this <CODE>Attribute</CODE> is not accessible in the
     *   MBean.
     * @exception javax.management.InvalidAttributeValueException
     *   If the value specified for this <CODE>Attribute</CODE> is
     *   invalid.
     * @exception javax.management.MBeanException
     * @exception javax.management.ReflectionException
     * @exception javax.management.RuntimeOperationsException
     *
     */
    public void setAttribute(Attribute attribute)
            throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException
    {
        super.setAttribute(attribute);
    } // end of setAttribute(Attribute inAttribute)

    /**
     * Gets the values of several attributes of the Managed Resource.
     * getAttributes(null) returns all the attributes.
     *
     * @param attrs is a list of the attributes to be retrieved.
     *
     * @return The array of attributes retrieved.
     */
    public AttributeList getAttributes(String[] attrs)
    {
        // A null array is expanded to every attribute name in the MBean info. An empty array is
        // passed on unchanged and asks for no attributes.
        if (attrs == null) {
            MBeanAttributeInfo[] attrInfos = getMBeanInfo().getAttributes();
            String[] attrNames = new String[attrInfos.length];
            for (int i=0; i<attrInfos.length; i++) {
                attrNames[i] = attrInfos[i].getName();
            }
            return super.getAttributes(attrNames);
        } else {
            return super.getAttributes(attrs);
        }

    } // end of getAttributes(String[] attributeNames)


    /**
     * Sets the values of several attributes of the Managed Resource.
     *
     * @param attrlist is a list of the attributes to be set.
     *
     * @return The array of attributes that were set, with their new values.
     */
    public AttributeList setAttributes(AttributeList attrlist)
    {
        return super.setAttributes(attrlist);
    } // end of setAttributes(AttributeList inAttributes)

    /**
     * Invokes an operation on the Managed Resource.
     * Override RequiredModelMBean to convert the signature type names to class names.
     *
     * @param methodName to identify the operation to be invoked.
     * @param params are the values of the parameters to be
     *  passed to the method. May be null if there are no parameters.
     * @param signature is an array containing the parameter signatures, which are
     *  the Java class names of the parameters.
     * May be null if there are no parameters.
     *
     * @return The object returned by the operation, which represents the result of invoking the operation
     * on the managed resource specified.
     *
     * @exception javax.management.MBeanException
     * @exception javax.management.ReflectionException
     */
    public Object invoke(String methodName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException
    {
        // Convert signature type names to class names
        for (int i=0;  signature != null  &&  i<signature.length;  i++) {
            // The caller's signature array is rewritten in place, so after this call it holds
            // class names rather than the type names passed in. A null signature skips the loop.
            signature[i] = ModelMBeanUtils.toClassName(signature[i]);
        }

        return super.invoke(methodName, params, signature);
    } // end of invoke(String inMethod, Object[] inParameters, String[] inSignatures

    /**
     * Returns the mbean info for this MBean.
     *
     * @return mbean info
     */
    public MBeanInfo getMBeanInfo()
    {
        return super.getMBeanInfo();

    } // end of getMBeanInfo()

    /**
     * Loads an mbean from a persistent store.
     * The persistence adapter set in the MBean descriptor is used to load
     * the attributes, which are then set on this MBean.
     *
     * @exception javax.management.MBeanException If a method is called that creates a RuntimeException
     * @exception javax.management.RuntimeOperationsException
     * @exception javax.management.InstanceNotFoundException
     */
    public void load()
            throws MBeanException, RuntimeOperationsException,
            InstanceNotFoundException
    {
        // declare locally referenced vars
        String		cacheID   = null;
        String		hostID    = null;
        String		persistID = null;
        ModelMBeanPersistenceAdapter persistAdapt = null;

        try {
            ModelMBeanInfo info = (ModelMBeanInfo)getMBeanInfo();
            Descriptor mbeand = info.getMBeanDescriptor();

            // These four descriptor fields are handed to the adapter unchanged. A missing MBean
            // descriptor causes a NullPointerException, which is wrapped below.
            cacheID = (String)mbeand.getFieldValue("name");
            hostID = (String)mbeand.getFieldValue("persistLocation");
            persistID = (String)mbeand.getFieldValue("persistName");
            persistAdapt = (ModelMBeanPersistenceAdapter)
                    mbeand.getFieldValue("persistAdapter");
            // The cast above rejects any other type with a ClassCastException, which is wrapped
            // below. With no persistAdapter field, nothing is loaded and no notification is sent.
            if (persistAdapt != null) {
                AttributeList list = persistAdapt.load(cacheID, hostID, persistID);
                if (list != null) {
                    // Attributes are set before the notification is sent, so listeners see the
                    // loaded values. A null list from the adapter means nothing is set and no
                    // notification is sent.
                    setAttributes(list);
                    // send load notification
                    Notification notif = new Notification(NOTIFICATION_TYPE_LOAD, this, 1, System.currentTimeMillis());
                    sendNotification(notif);
                    }
            }
        } catch (MBeanException e) {
            e.printStackTrace();
            // Rethrown as is, so an MBeanException from setAttributes or the adapter is not
            // wrapped a second time.
            throw e;  // throw the MBean corresponding exception
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping keeps the cause and copies its message, e.g. "Original message was:
            // timeout".
            throw new MBeanException(e, "Original message was: " + e.getMessage());
        }
    } // end of load()

    /**
     * Stores the mbean to a persistent store.
     * The persistence adapter set in the MBean descriptor is used to store
     * all the attributes of this MBean.
     * Derivates can override this method in order to invoke specific saving
     * functions; they should call super.store() to ensure that the attributes
     * are also saved by the persistence adapter.
     *
     * @exception javax.management.MBeanException If a method is called that creates a RuntimeException
     * @exception javax.management.RuntimeOperationsException
     * @exception javax.management.InstanceNotFoundException
     */
    public void store()
            throws MBeanException, RuntimeOperationsException,
            InstanceNotFoundException
    {
   		// declare locally referenced vars
        String		cacheID        = null;
        String		hostID         = null;
        String		persistID      = null;
        ModelMBeanPersistenceAdapter persistAdapt = null;

        try {
            ModelMBeanInfo info = (ModelMBeanInfo)getMBeanInfo();
            Descriptor mbeand = info.getMBeanDescriptor();

            // read the persistence fields of the MBean descriptor
            cacheID = (String)mbeand.getFieldValue("name");
            hostID  = (String)mbeand.getFieldValue("persistLocation");
            persistID = (String)mbeand.getFieldValue("persistName");
            persistAdapt = (ModelMBeanPersistenceAdapter)
                    mbeand.getFieldValue("persistAdapter");
            if (persistAdapt != null) {
                // A null array makes getAttributes collect every attribute declared in the
                // MBean info, so the adapter receives the full set.
                AttributeList list = getAttributes(null);
                persistAdapt.store(cacheID, hostID, persistID, list);
                // send store notification
                Notification notif = new Notification(NOTIFICATION_TYPE_STORE, this, 1, System.currentTimeMillis());
                sendNotification(notif);
            }
        } catch (MBeanException e) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, e);
            throw e;  // throw the MBean corresponding exception
        }
        catch (RuntimeOperationsException e) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, e);
            throw e;
        } catch (Exception e) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, e);
            throw new MBeanException(e, e.getMessage());
        }
    } // end of store()


    /**
     * Sends a Notification Object.
     *
     * @param notification is the Notification object to be sent.
     *
     * @exception javax.management.MBeanException
     * @exception javax.management.RuntimeOperationsException
     */
    public void sendNotification(Notification notification)
            throws MBeanException, RuntimeOperationsException
    {
        super.sendNotification(notification);
    } // end of sendNotification(Notification inNotification)

    /**
     * Sends Notification String.
     *
     * @param message is the text of the notification to be sent.
     *
     * @exception javax.management.MBeanException
     * @exception javax.management.RuntimeOperationsException
     */
    public void sendNotification(String message)
            throws MBeanException, RuntimeOperationsException
    {
        super.sendNotification(message);
    } // end of sendNotification(String inNotification)

    /**
     * Sends AttributeChangeNotification.
     *
     * @param notification is the AttributeChangeNotification object to be sent.
     *
     * @exception javax.management.MBeanException
     * @exception javax.management.RuntimeOperationsException
     */
    public void sendAttributeChangeNotification(AttributeChangeNotification notification)
            throws MBeanException, RuntimeOperationsException
    {
        super.sendAttributeChangeNotification(notification);
    } // end of sendAttributeChangeNotification(AttributeChangeNotification inNotification)

    /**
     * Sends AttributeChangeNotification.
     *
     * @param ocur is the old value of the attribute.
     * @param ncur is the new value of the attribute.
     *
     * @exception javax.management.MBeanException If a method is called that creates a RuntimeException
     * @exception javax.management.RuntimeOperationsException
     */
    public void sendAttributeChangeNotification(
            Attribute ocur, Attribute ncur)
            throws MBeanException, RuntimeOperationsException
    {
        super.sendAttributeChangeNotification(ocur, ncur);
    } // end of sendAttributeChangeNotification(Attribute inOldValue, Attribute inNewValue)

    /**
     * Adds an AttributeChangeNotification listener to a specific
     * MBean attribute.
     * If the attribute name is null, the listener is added for each attribute.
     *
     * @param listener is the listener to receive notifications.
     * @param attributeName is the attribute's name.
     * @param handback is passed to the listener.
     *
     * @exception javax.management.MBeanException If a method is called that creates a RuntimeException
     * @exception javax.management.RuntimeOperationsException
     * @exception java.lang.IllegalArgumentException
     */
    public void addAttributeChangeNotificationListener(
            NotificationListener listener,
            String attributeName,
            Object handback)
            throws MBeanException, RuntimeOperationsException, java.lang.IllegalArgumentException
    {
        // A null name registers the listener once per declared attribute. With no attributes
        // declared, nothing is registered.
        if (attributeName == null) {
            MBeanInfo mbeanInfo = this.getMBeanInfo();
            MBeanAttributeInfo[] attrs = mbeanInfo.getAttributes();
            for (int i=0; i<attrs.length; i++) {
                super.addAttributeChangeNotificationListener(listener, attrs[i].getName(), handback);
            }
        } else {
            super.addAttributeChangeNotificationListener(listener, attributeName, handback);
        }
    } // end of addAttributeChangeNotificationListener

    /**
     * Removes an AttributeChangeNotification listener for a specific
     * MBean attribute.
     * If the attribute name is null, the listener is removed for each attribute.
     *
     * @param listener is the listener to receive notifications; must be registered.
     * @param attributeName is the attribute's name; must be valid.
     *
     * @exception javax.management.MBeanException If a method is called that creates a RuntimeException
     * @exception javax.management.RuntimeOperationsException
     * @exception javax.management.ListenerNotFoundException
     */
    public void removeAttributeChangeNotificationListener(
            NotificationListener listener,
            String attributeName)
            throws MBeanException, RuntimeOperationsException, ListenerNotFoundException
    {
        // The superclass removes every registration of the listener at once, so a listener added
        // for each attribute under a null name is removed by a single call.
        super.removeAttributeChangeNotificationListener(listener, attributeName);
    } // end of removeAttributeChangeNotificationListener

    /**
     * Adds a notification listener.
     * This method does not throw MBeanException.
     *
     * @param listener is the listener to receive notifications.
     * @param notif is the notification filter.
     * @param handback is passed to the listener.
     *
     * @exception java.lang.IllegalArgumentException
     */
    public void addNotificationListener(
            NotificationListener listener,
            NotificationFilter notif,
            Object handback)
            throws IllegalArgumentException
    {
        super.addNotificationListener(listener, notif, handback);
    } // end of addNotificationListener

    /**
     * Removes a notification listener.
     * This method does not throw MBeanException.
     *
     * @param listener is the listener to receive notifications; must be registered.
     *
     * @exception javax.management.ListenerNotFoundException
     */
    public void removeNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException
    {
        super.removeNotificationListener(listener);
    } // end of removeNotificationListener(NotificationListener inListener)


    /**
     * Gets the list of notification info.
     *
     * @return array of notification info objects
     */
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        return super.getNotificationInfo();
    } // end of getNotificationInfo()

    /**
     * Returns true for all notifications sent to this Listener.
     *
     * @param notification is the notification.
     *
     */
    public boolean isNotificationEnabled(Notification notification)
    {

        // Accepts every notification, which makes this object's registration as its own filter
        // pass all of them through.
        return true;
    } // end of isNotificationEnabled(Notification inNotification)

    /**
     * Receives the notifications sent by this model mbean.
     * No action is taken.
     *
     * @param notification is the notification.
     */
    public void handleNotification(Notification notification, Object handback)
    {
    } // end of handleNotification(Notification inNotification, Object inHandback)



// JMX Name Helper Methods ------------------------------------------------------------------------------------------
    public static ObjectName createName(String domain, String name, String type, Hashtable properties)
            throws MalformedObjectNameException
    {
        Hashtable props;

        if (properties == null) {
            // Capacity 3 fits the name, type and locationIP keys added below.
            props = new Hashtable(3);
        } else {
            // Works on a clone so the caller's table is left unchanged by the puts below.
            props = (Hashtable) properties.clone();
        }

        // These overwrite any name or type in the given properties. A null name or type makes
        // Hashtable.put throw a NullPointerException.
        props.put("name", name);
        props.put("type", type);

        try {
            // Add the local host address unless one is already given
            if (!props.containsKey("locationIP")) {
                props.put("locationIP", InetAddress.getLocalHost().getHostAddress());
            }
        } catch (UnknownHostException e) {}

        return new ObjectName(domain, props);

    } // end of createName(String inDomain, String inName, String inType)

    public static ObjectName createName(String domain, String parentName, String name,
                                        String type, Hashtable properties)
            throws MalformedObjectNameException
    {
        // The parent and child are joined with a dot, e.g. "server" and "pool" give
        // name=server.pool. A null parent gives "null.pool".
        return createName(domain, parentName+"."+name, type, properties);

    } // end of createName(String inDomain, String inParentName, String inName, String inType)

} // end of ExtendedModelMBean
