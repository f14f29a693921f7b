package com.hp.mw.jmx.modelmbean;

import com.hp.mw.common.io.LocalizedFileNotFoundException;
import com.hp.mw.common.io.LocalizedIOException;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.common.util.logging.LogMessage;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *
 * Helper class for building a ModelMBeanInfo.  This class allows creation
 * of a ModelMBeanInfo by automatically introspecting a target, as well as
 * parsing of XML mbean descriptor data.  All or part of the MBeanInfo can be
 * produced or customized by users with the various addXXX methods.
 *
 */
public class ModelMBeanInfoBuilder {

  public static final String CLASSPATH_PREFIX = "classpath:///";
  public static final String METADATA_SUFFIX = ".mbean";
  /**
   * Base name for the numbered log messages and localized exceptions of this class.
   */
  public static final String CLASS = ModelMBeanInfoBuilder.class.getName();
  private static LogChannel s_channel = LogChannelFactory.getChannel();

  /** The className for the bean. */
  private String m_className = null;

  /** The description for the bean. */
  private String m_description = null;

  /** The list of ModelMBeanConstructorInfo. */
  private List m_constructors = new ArrayList();

  /** The list of ModelMBeanAttributeInfo. */
  private List m_attributes = new ArrayList();

  /** The list of ModelMBeanOperationInfo. */
  private List m_operations = new ArrayList();

  /** The list of ModelMBeanNotificationInfo. */
  private List m_notifications = new ArrayList();

  /** The MBean descriptor. */
  private Descriptor m_descriptor = null;


  /**
   * Returns the ModelMBeanInfo representing this builder.
   * @return A ModelMBeanInfo
   */
  public ModelMBeanInfo getModelMBeanInfo() {
    // Each call builds a new info from the lists as they stand now. When no descriptor was set,
    // ModelMBeanInfoSupport constructs its default descriptor.
    return new ModelMBeanInfoSupport(m_className,
                                     m_description,
                                     toAttributeArray(m_attributes),
                                     toConstructorArray(m_constructors),
                                     toOperationArray(m_operations),
                                     toNotificationArray(m_notifications),
                                     m_descriptor);
  }

  /**
   * Sets the description for the MBeanInfo.
   *
   * @param description The description
   */
  public void setDescription(String description) {
    m_description = description;
  }

  /**
   * Sets the class name for the MBeanInfo.
   *
   * @param className A class name
   */
  public void setClassName(String className) {
    m_className = className;
  }

  /**
   * Sets the MBean Descriptor DescriptorSupport for the MBeanInfo.
   *
   * @param descriptor The description
   */
  public void setMBeanDescriptor(Descriptor descriptor) {
    m_descriptor = descriptor;
  }

  /**
   * Add a constructor.
   */
  public void addConstructor() {
    // TBD
  }

  /**
   * Returns a property name with the first char capitalized
   * @param propertyName The property name
   */
  public static String getPropertyMethodString(String propertyName) {
    // Only the first character is upper-cased, so "port" gives "Port". An empty name throws
    // StringIndexOutOfBoundsException.
    StringBuffer sb = new StringBuffer(propertyName);
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    return sb.toString();
  }

  /**
   * Add a property for the given Object target. The property is used to
   * introspect for the real getter and setter methods, as well as obtain
   * property metadata such as names, descriptions, etc.
   *
   * @param propertyName the property name
   * @param isReadOnly whether the property is read-only
   * @param target the target for introspecting metadata
   * @param type the type of the property
   */
  public void addProperty(String propertyName, boolean isReadOnly, Object target, String type) {
    // With an empty prefix, the attribute name is the property name exactly as given, with no
    // capitalization, unlike the names built by buildInfoFromTarget.
    addProperty("", propertyName, isReadOnly, target, type);
  }

  /**
   * Add a property for the given Object target. The property is used to
   * introspect for the real getter and setter methods, as well as obtain
   * property metadata such as names, descriptions, etc.
   *
   * @param attributePrefix A prefix for the attribute name
   * @param propertyName the property name
   * @param isReadOnly whether the property is read-only
   * @param target the target for introspecting metadata
   * @param type the type of the property
   */
  public void addProperty(String attributePrefix,
                          String propertyName,
                          boolean isReadOnly,
                          Object target,
                          String type) {
     ModelMBeanAttributeInfo attrInfo = null;
     ModelMBeanOperationInfo getOper = null;
     ModelMBeanOperationInfo setOper = null;

     // Null arguments are ignored silently and leave the builder unchanged. An empty propertyName
     // throws StringIndexOutOfBoundsException from getPropertyMethodString.
     if(propertyName == null || target == null || attributePrefix == null) {
          return;
     }

     String propertyMethodString = ModelMBeanInfoBuilder.getPropertyMethodString(propertyName);

     //for the attribute
     DescriptorSupport attrDescriptor = new DescriptorSupport();
     // Only the attribute name carries the prefix; displayName and the get/set method names use
     // the bare property name. Example: prefix "db" and property "port" give attribute "dbport"
     // with getPort and setPort.
     attrDescriptor.setField("name", attributePrefix + propertyName);
     attrDescriptor.setField("descriptorType", "attribute");
     attrDescriptor.setField("displayName", propertyName);
     attrDescriptor.setField("targetObject", target);
     attrDescriptor.setField("targetObjectType", "ObjectReference");
     // getMethod and setMethod name the operations added below, so the names here and there must
     // stay in step.
     attrDescriptor.setField("getMethod", "get" + propertyMethodString);
     if(!isReadOnly) {
       attrDescriptor.setField("setMethod", "set" + propertyMethodString);
     }

      attrInfo = new ModelMBeanAttributeInfo(attributePrefix + propertyName, //name
                                             type,                           //type
                                             "attribute",                    //description
                                             true,                           //isReadable
                                             !isReadOnly,                    //isWritable
                                             false,                          //isIs
                                             attrDescriptor);                //descriptor

     this.addAttribute(attrInfo);

     //for the getter
     DescriptorSupport getterDescriptor = new DescriptorSupport();
     getterDescriptor.setField("name", "get" + propertyMethodString);
     getterDescriptor.setField("descriptorType", "operation");
     getterDescriptor.setField("displayName", "get" + propertyMethodString);
     getterDescriptor.setField("targetObject", target);
     getterDescriptor.setField("targetObjectType", "ObjectReference");
	 getterDescriptor.setField("role","getter");

     getOper = new ModelMBeanOperationInfo("get" + propertyMethodString,  //name
										   "operation",                   //description
										   new MBeanParameterInfo[0],     //signature
										   type,                          //type
										   MBeanOperationInfo.INFO,       //impact
										   getterDescriptor);             //descriptor

     this.addOperation(getOper);

     // A read-only property gets no setMethod field, isWritable false and no setter operation.
     if(!isReadOnly) {
       //for the setter
       MBeanParameterInfo[] settersignature = new MBeanParameterInfo[1];
       settersignature[0] = new MBeanParameterInfo(propertyName, type, propertyName);

       DescriptorSupport setterDescriptor = new DescriptorSupport();
       setterDescriptor.setField("name", "set" + propertyMethodString);
       setterDescriptor.setField("descriptorType", "operation");
       setterDescriptor.setField("displayName", "set" + propertyMethodString);
       setterDescriptor.setField("targetObject", target);
       setterDescriptor.setField("targetObjectType", "ObjectReference");
	   setterDescriptor.setField("role","setter");

       setOper = new ModelMBeanOperationInfo("set" + propertyMethodString,  //name
											 "operation",                   //description
											 settersignature,               //signature
											 "void",                        //type
											 MBeanOperationInfo.ACTION,     //impact
											 setterDescriptor);             //descriptor

       this.addOperation(setOper);
     }
  }

  /**
   * Add a notification.
   */
  public void addNotification() {
    // TBD
  }

  /**
   * Add an attribute.
   * @param attr The attribute to add
   */
  public void addAttribute(ModelMBeanAttributeInfo attr) {
    m_attributes.add(attr);
  }

  /**
   * Add an operation.
   * @param oper The operation to add
   */
  public void addOperation(ModelMBeanOperationInfo oper) {
    m_operations.add(oper);
  }

  /**
   * Add a descriptor.
   */
  public void addDescriptor() {
    // TBD
  }

  /**
   * Obtains a ModelMBeanInfo from the given target.  First tries
   * the XML mbean descriptor URL. If that fails, falls back to
   * introspection of the target.
   *
   * @param target The target object to inspect
   * @param roleMap optional mapping of role names, may be null
   * @return a new MBeanInfo instance
   * @throws IntrospectionException
   */
  public static ModelMBeanInfo buildInfoFromTargetOrURL(Object target,
                                                        Map roleMap)
    throws IntrospectionException, javax.management.IntrospectionException {

      // try finding and using the properties resource XML mbean descriptor
      ModelMBeanInfo info = null;
      // Any Throwable from building the URL, opening the resource or parsing it is only logged as
      // a warning, with the target's class name and the cause, and introspection is used instead.
      // A missing descriptor resource therefore never reaches the caller.
      try {
        URL url = toMBeanURL(target);
        info = ModelMBeanInfoBuilder.buildInfoFromURL(target,
                                                    url,
                                                    roleMap);
      }
      catch (Throwable t) {
        LogMessage msg = s_channel.getMessage(LogConstants.LOG_LEVEL_WARNING);
        msg.setBaseName(CLASS);
        msg.setKey(2);
        msg.addValue(target.getClass().getName());
        msg.addValue(t);
        msg.log();
        info = null;
      }

      // if the XML descriptor could not be found, default to doing
      // introspection of the target class
      if (info == null) {
        // buildInfoFromURL never returns null, so this branch runs only after the catch above.
        info = ModelMBeanInfoBuilder.buildInfoFromTarget(target);
      }
      return info;
  }


  /**
   *  Obtains a ModelMBeanInfo from the given target's methods.
   *  @param target The target object to inspect
   *  @return a new MBeanInfo instance
   * @throws IntrospectionException
   */

  public static ModelMBeanInfo buildInfoFromTarget(Object target)
    throws IntrospectionException, javax.management.IntrospectionException {

    BeanInfo beanInfo = null;
    ModelMBeanAttributeInfo[] modelAttrs = null;
    ModelMBeanOperationInfo[] modelOpers = null;
    ModelMBeanInfo mbeanInfo = null;

    // Introspector.getBeanInfo(Class) with no stop class also reports members inherited from
    // Object, so the class property and methods such as hashCode and getClass appear in the
    // result.
    beanInfo = Introspector.getBeanInfo(target.getClass());

    int attributeLength = 0;
    PropertyDescriptor[] propDesc = beanInfo.getPropertyDescriptors();
    modelAttrs = new ModelMBeanAttributeInfo[propDesc.length];

    for (int i = 0; i <  propDesc.length; i++) {
      PropertyDescriptor currentPropDesc = propDesc[i];
      DescriptorSupport attrDescriptor = new DescriptorSupport();
      Method readm = currentPropDesc.getReadMethod();
      Method writem = currentPropDesc.getWriteMethod();
      // A property with neither a read nor a write method is logged at info level and skipped, so
      // attributeLength falls behind i.
      if (readm == null && writem == null) {
        s_channel.log(LogConstants.LOG_LEVEL_INFO,
                      CLASS,
                      5,
                      currentPropDesc.getName());
      } else {
        attrDescriptor.setField("name",
                                toAttributeName(currentPropDesc.getName()));
        attrDescriptor.setField("descriptorType", "attribute");
        attrDescriptor.setField("displayName", currentPropDesc.getDisplayName());

        if (readm != null) {
          attrDescriptor.setField("getMethod",
                                  currentPropDesc.getReadMethod().getName());
        }
        if (writem != null) {
          attrDescriptor.setField("setMethod",
                                  currentPropDesc.getWriteMethod().getName());
        }

        // This constructor derives the attribute type from the read and write methods and throws
        // javax.management.IntrospectionException if they disagree, which propagates to the
        // caller.
        ModelMBeanAttributeInfo model =
          new ModelMBeanAttributeInfo
          (toAttributeName(currentPropDesc.getName()),
           currentPropDesc.getShortDescription(),
           currentPropDesc.getReadMethod(),
           currentPropDesc.getWriteMethod(),
           attrDescriptor);
        modelAttrs[attributeLength++] = model;
      }
    }

    // Trims the array to the filled part; for example, 5 property descriptors with one skipped
    // give a 4-element array.
    if (attributeLength != propDesc.length) {
      ModelMBeanAttributeInfo[] temp = modelAttrs;
      modelAttrs = new ModelMBeanAttributeInfo[attributeLength];
      System.arraycopy(temp, 0, modelAttrs, 0, attributeLength);
    }

    // Every method descriptor becomes an operation, including getters and setters already exposed
    // as attributes. operationLength therefore always ends equal to methodDesc.length, and no
    // trimming is needed.
    int operationLength = 0;
    MethodDescriptor[] methodDesc = beanInfo.getMethodDescriptors();
    modelOpers = new ModelMBeanOperationInfo[methodDesc.length];

    for (int i = 0; i <  methodDesc.length; i++) {
      MethodDescriptor currentMethodDesc = methodDesc[i];
      DescriptorSupport operDescriptor = new DescriptorSupport();
      operDescriptor.setField("name",currentMethodDesc.getName());
      operDescriptor.setField("descriptorType", "operation");
      operDescriptor.setField("displayName",
                              currentMethodDesc.getDisplayName());

      ModelMBeanOperationInfo model =
        new ModelMBeanOperationInfo(currentMethodDesc.getShortDescription(),
                                    currentMethodDesc.getMethod(),
                                    operDescriptor);
      modelOpers[operationLength++] = model;
    }

    // The six-argument constructor takes no descriptor, so ModelMBeanInfoSupport supplies its
    // default MBean descriptor; description, constructors and notifications are null.
    mbeanInfo = new ModelMBeanInfoSupport(target.getClass().getName(),
                                          null,
                                          modelAttrs,
                                          null,
                                          modelOpers,
                                          null);

    return mbeanInfo;
  }

 /**
   * Obtains a ModelMBeanInfo from the given target/url.
   *
   * @throws IntrospectionException
   */
  public static ModelMBeanInfo buildInfoFromURL(Object target,
                                                URL url,
                                                Map roleMap)
    throws IntrospectionException,
    javax.management.IntrospectionException,
    ClassNotFoundException,
    LocalizedIOException,
    IOException {

  Element rootNode = null;
  ModelMBeanInfo mbeanInfo = null;
  DocumentBuilderFactory dbFactory = null;
  DocumentBuilder dBuilder = null;
  Document doc = null;
  NodeList attribList = null;
  NodeList operList = null;
  NodeList methodList = null;
  int attribLength = 0;
  String attribName = null;
  String attribDesc = null;
  String attribType = null;
  String attribAccess = null;
  Method attribGetter = null;
  Method attribSetter = null;
  String attribElGetter = null;
  String attribElSetter = null;
  Element attribNode = null;
  DescriptorSupport attribDescriptor = null;
  ModelMBeanAttributeInfo aAttrib = null;
  List mbaiList = new ArrayList();
  List mboiList = new ArrayList();
  Element operNode = null;
  String operName = null;
  String operDesc = null;
  String operType = null;
  String operImpactModel = null;
  int operImpact = MBeanOperationInfo.UNKNOWN;
  DescriptorSupport operDescriptor = null;
  MBeanParameterInfo[] methodParmList = null;
  String[] methodTypes = null;
  ModelMBeanOperationInfo aOper = null;
  Element methodNode = null;
  String getterRoles = null;
  String setterRoles = null;
  String mbeanPersistPolicy = null;
  String mbeanEnforce = null;

  InputStream is = null;
  BufferedInputStream bis = null;
  // Localized exceptions pass through unchanged; any other IOException from opening the connection
  // is wrapped under message key 3 together with the URL.
  try {
    URLConnection connection = url.openConnection();
    is = connection.getInputStream();
    bis = new BufferedInputStream(is);
  } catch (LocalizedFileNotFoundException lfnfe) {
    throw (lfnfe);
  } catch (LocalizedIOException lioe) {
    throw (lioe);
  } catch (IOException ioe) {
    throw new LocalizedIOException(CLASS,3,ioe,url);
  }


  // Convert the XML file into appropriate structures to meet out needs
  try {
    // These settings turn off external entities, external DTD loading, XInclude and entity
    // expansion for the descriptor document. A parser that rejects one of the features throws from
    // setFeature, and the catch below turns that into a LocalizedIOException with key 4, the same
    // as a parse error.
    dbFactory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities or DTDs
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    dbFactory.setXIncludeAware(false);
    dbFactory.setExpandEntityReferences(false);
    dBuilder = dbFactory.newDocumentBuilder();
    doc = dBuilder.parse(new InputSource(bis));

    // Get the root node
    rootNode = doc.getDocumentElement();

  } catch (Throwable t) {
    throw new LocalizedIOException(CLASS,4,t);
  } finally {
    bis.close();
  }

  // build ModelMBeanAttributeInfoList
  attribList = rootNode.getElementsByTagName("Attribute");
  attribLength = attribList.getLength();

  // have nodes, process the name, methods, and description
  for (int aInt=0; aInt <  attribLength; aInt++) {
    attribNode = (Element) attribList.item(aInt);
    attribDescriptor = new DescriptorSupport();
    // extract the name, description, and type
    attribName = ModelMBeanUtils.toUpperCammel(attribNode.getAttribute("name"));
    attribDesc = attribNode.getAttribute("desc");
    attribType = ModelMBeanUtils.toClassName(attribNode.getAttribute("type"));
    attribAccess = attribNode.getAttribute("access").toLowerCase();

    getterRoles = attribNode.getAttribute("getterRoles");
    setterRoles = attribNode.getAttribute("setterRoles");

    String[] getterRoleList = getRoleList(getterRoles, roleMap);
    String[] setterRoleList = getRoleList(setterRoles, roleMap);

    // determine which getter and setter methods need to be used
    attribGetter = null;
    attribSetter = null;
    // getAttribute returns an empty string for an absent attribute, so a missing or blank access
    // grants both read and write. Matching is by substring on the lower-cased value, so
    // "ReadWrite" enables both and "readonly" enables only the getter.
    if (
        (attribAccess.trim().length() == 0) ||
        (attribAccess.indexOf("read")!=-1)
       ) {
      attribElGetter = attribNode.getAttribute("getter");
      attribGetter = ModelMBeanUtils.selectGetterMethod(target,
                                                        attribName,
                                                        attribType,
                                                        attribElGetter);
    }
    if (
        (attribAccess.trim().length() == 0) ||
        (attribAccess.indexOf("write")!=-1)
       ) {
      attribElSetter = attribNode.getAttribute("setter");
      attribSetter = ModelMBeanUtils.selectSetterMethod(target,
                                                        attribName,
                                                        attribType,
                                                        attribElSetter);
    }

    attribDescriptor.setField("name",attribName);
    attribDescriptor.setField("descriptorType", "attribute");
    attribDescriptor.setField("displayName",attribName);
    attribDescriptor.setField("getterRoles", getterRoleList);
    attribDescriptor.setField("setterRoles", setterRoleList);
    if (attribGetter != null)
      attribDescriptor.setField("getMethod", ModelMBeanUtils.toSimpleName(attribGetter.getName()));
    if (attribSetter != null)
      attribDescriptor.setField("setMethod", ModelMBeanUtils.toSimpleName(attribSetter.getName()));
    // If the attribute info cannot be built, the error is logged and the attribute is left out,
    // but the getter and setter operations below are still added.
    try {
      aAttrib = new ModelMBeanAttributeInfo(attribName,
                                            attribDesc,
                                            attribGetter,
                                            attribSetter,
                                            attribDescriptor);
      mbaiList.add(aAttrib);
    }
    catch (Exception e) {
      s_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 1, attribName, url, target, e);
    }

  //add operation for getter - only if there is a getter
    if(attribGetter != null) {
      DescriptorSupport getterDescriptor = new DescriptorSupport();
      String getterName = ModelMBeanUtils.toSimpleName(attribGetter.getName());
      getterDescriptor.setField("name", getterName);
      getterDescriptor.setField("descriptorType", "operation");
      getterDescriptor.setField("displayName", getterName);
      getterDescriptor.setField("roles", getterRoleList);

      aOper = new ModelMBeanOperationInfo(getterName,
                                        attribDesc,
                                        new MBeanParameterInfo[0],
                                        attribType,
										MBeanOperationInfo.INFO,
                                        getterDescriptor);
      mboiList.add(aOper);
    }

  //add operation for setter - only if there is a setter
    if(attribSetter != null) {
    DescriptorSupport setterDescriptor = new DescriptorSupport();
    String setterName = ModelMBeanUtils.toSimpleName(attribSetter.getName());
      setterDescriptor.setField("name", setterName);
      setterDescriptor.setField("descriptorType", "operation");
      setterDescriptor.setField("displayName", setterName);
      setterDescriptor.setField("roles", setterRoleList);

      MBeanParameterInfo[] settersignature = new MBeanParameterInfo[1];
      settersignature[0] = new MBeanParameterInfo(attribName, attribType, attribDesc);

      aOper = new ModelMBeanOperationInfo(setterName,
                                        attribDesc,
                                        settersignature,
                                        "void",
                                        MBeanOperationInfo.ACTION,
                                        setterDescriptor);
      mboiList.add(aOper);
    }

  }

  // build ModelMBeanOperationInfoList
  operList = rootNode.getElementsByTagName("Operation");
  for (int aInt=0; aInt<operList.getLength(); aInt++) {
    operNode = (Element) operList.item(aInt);
    operDescriptor = new DescriptorSupport();
    // extract the name, description, and type
    operName = operNode.getAttribute("name");
    operDesc = operNode.getAttribute("desc");
    operType = ModelMBeanUtils.toClassName(operNode.getAttribute("type"));
    operImpactModel = operNode.getAttribute("impact");
    operImpact = ModelMBeanUtils.toImpact(operImpactModel);

    String roles = operNode.getAttribute("roles");
    String[] roleList = getRoleList(roles, roleMap);

    operDescriptor.setField("name",operName);
    operDescriptor.setField("descriptorType", "operation");
    operDescriptor.setField("displayName",operName);
    operDescriptor.setField("roles", roleList);

    // This also collects Parameter elements at any depth below the operation, in document order,
    // which becomes the order of the signature and of methodTypes.
    methodList = operNode.getElementsByTagName("Parameter");
    methodParmList = new MBeanParameterInfo [methodList.getLength()];
    methodTypes = new String[methodParmList.length];
    // methodTypes keeps the converted type names so the same strings drive both the signature and
    // the method lookup below.
    for (int bInt=0; bInt < methodParmList.length; bInt++) {
      methodNode = (Element) methodList.item(bInt);
      methodTypes[bInt] = ModelMBeanUtils.toClassName(methodNode.getAttribute("type"));
      methodParmList[bInt] = new MBeanParameterInfo(methodNode.getAttribute("name"),
                                                    methodTypes[bInt],
                                                    methodNode.getAttribute("desc"));
    }//end for each parameter in operation


    //try to find a match, go through the entire list looking for one possibility
    Method op = ModelMBeanUtils.selectOperationMethod(target, operName, methodTypes);
    // A missing target method is only logged; the operation is still added with the declared
    // signature.
    if (op == null) {
      s_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 6, operName, target.getClass());
    }

    ModelMBeanOperationInfo mboi =
      new ModelMBeanOperationInfo(operName,
                                  operDesc,
                                  methodParmList,
                                  operType,
                                  operImpact,
                                  operDescriptor);

    mboiList.add(mboi);

  }//end for operation

  // Add the MBeanDescriptor to the ModelMBeanInfo
  DescriptorSupport mbeanDescriptor = new DescriptorSupport();
  mbeanDescriptor.setField("name", target.getClass().getName());
  mbeanDescriptor.setField("descriptorType", "mbean");
  mbeanDescriptor.setField("description", rootNode.getAttribute("desc"));
  // get the mbean persist policy
  mbeanPersistPolicy = rootNode.getAttribute("persistPolicy");
  // persistPolicy and enforceWithoutSecurityService are set only when non-blank, so an absent root
  // attribute leaves the field out instead of storing an empty string.
  if(!isEmpty(mbeanPersistPolicy)){
    mbeanDescriptor.setField("persistPolicy", mbeanPersistPolicy);
  }
  // get the mbean security
  mbeanEnforce = rootNode.getAttribute("enforceWithoutSecurityService");
  if (!isEmpty(mbeanEnforce)) {
    mbeanDescriptor.setField("enforceWithoutSecurityService",mbeanEnforce);
  }
  // create the ModelMBeanInfo
  mbeanInfo = new ModelMBeanInfoSupport(target.getClass().getName(),
                                rootNode.getAttribute("desc"),
                                toAttributeArray(mbaiList),
                                null,  //constructors
                                toOperationArray(mboiList),
                                null, //notifications
                                mbeanDescriptor);

  return mbeanInfo;
}

/** flatten the role string (whose roles are separated by any of " ,;|") into a
 *  flat list of roles, mapped through <code>roleMap</code> if it is not null
 *
 * @param roles the string of roles
 * @param roleMap optional mapping of role names; unmapped roles are dropped
 * @return a string array of role names, or null if there are none
 */
private static String[] getRoleList(String roles, Map roleMap) {

  StringTokenizer roleTokenizer = null;
  String[] returnRoles = null;
  String tempRole = null;

  // Null or blank input yields null rather than an empty array. A string of only delimiters, such
  // as ",;", also yields null because it has no tokens.
  if(roles != null && roles.trim().length() > 0) {
    roleTokenizer = new StringTokenizer(roles, " ,;|");

    if(roleTokenizer.countTokens() > 0) {
      // The set drops duplicate roles, so the returned order is the set's iteration order, not the
      // input order. With a null map, "admin, ops|admin" gives the two roles admin and ops.
      Set roleSet = new HashSet();
      while (roleTokenizer.hasMoreTokens()) {
        tempRole = roleTokenizer.nextToken().trim();
        if(tempRole.length() > 0) {
          if(roleMap == null)
            roleSet.add(tempRole);
          else {
            // With a map, unmapped roles are dropped and mapped values are trimmed. If no role
            // maps, the result is an empty array, not null.
            tempRole = (String)roleMap.get(tempRole);
            if (tempRole != null) {
              roleSet.add(tempRole.trim());
            }
          }
        }
      }
      returnRoles = new String[roleSet.size()];
      int i = 0;
      for (Iterator iter = roleSet.iterator(); iter.hasNext(); i++) {
        returnRoles[i] = (String)iter.next();
      }
    }
  }

  return returnRoles;

}


  /**
   * Constructs a list of ModelMBeanConstructorInfo objects from the
   * given list.
   * @param list A list of ModelMBeanConstructorInfo objects
   * @return An array of ModelMBeanConstructorInfo
   */

  public static ModelMBeanConstructorInfo[] toConstructorArray(List list){
    // System.arraycopy throws ArrayStoreException if the list holds an element of another type,
    // and a null list throws NullPointerException.
    ModelMBeanConstructorInfo[] rval = new ModelMBeanConstructorInfo[list.size()];
    System.arraycopy(list.toArray(), 0, rval, 0, list.size());
    return rval;
  }

  /**
   * Constructs a list of ModelMBeanAttributeInfo objects from the
   * given list.
   * @param list A list of ModelMBeanAttributeInfo objects
   * @return An array of ModelMBeanAttributeInfo
   */

  public static ModelMBeanAttributeInfo[] toAttributeArray(List list){
    // Same copying rules as toConstructorArray.
    ModelMBeanAttributeInfo[] rval = new ModelMBeanAttributeInfo[list.size()];
    System.arraycopy(list.toArray(), 0, rval, 0, list.size());
    return rval;
  }

  /**
   * Constructs a list of ModelMBeanOperationInfo objects from the
   * given list.
   * @param list A list of ModelMBeanOperationInfo objects
   * @return An array of ModelMBeanOperationInfo
   */

  public static ModelMBeanOperationInfo[] toOperationArray(List list){
    ModelMBeanOperationInfo[] rval = new ModelMBeanOperationInfo[list.size()];
    System.arraycopy(list.toArray(), 0, rval, 0, list.size());
    return rval;
  }

  /**
   * Constructs a list of ModelMBeanNotificationInfo objects from the
   * given list.
   * @param list A list of ModelMBeanNotificationInfo objects
   * @return An array of ModelMBeanNotificationInfo
   */

  public static ModelMBeanNotificationInfo[] toNotificationArray(List list){
    ModelMBeanNotificationInfo[] rval
            = new ModelMBeanNotificationInfo[list.size()];
    System.arraycopy(list.toArray(), 0, rval, 0, list.size());
    return rval;
  }

  /**
   * Converts a property name to an attribute name by converting its
   * first letter to uppercase.
   * @param inString A property name to convert
   * @return A converted string
   */
  public static String toAttributeName(String inString) {
    // Capitalizes like getPropertyMethodString, but an empty string returns "" instead of
    // throwing; "x" gives "X" and "port" gives "Port".
    int xLength = inString.length();
    StringBuffer aResult = new StringBuffer(xLength);

    if(xLength > 0) {
      aResult.append(inString.substring(0,1).toUpperCase());
    }
    if(xLength > 1) {
      aResult.append(inString.substring(1));
    }

    return aResult.toString();
  }

 /**
  * Creates a URL with prefixed with "classpath:///" using the class of the
  * target instance.
  *
  * @param target
  * @throws MalformedURLException
  * @return new URL instance
  */
  public static URL toMBeanURL(Object target) throws MalformedURLException {
    // The string is CLASSPATH_PREFIX, then the class name passed through dotsToSlashes, then
    // METADATA_SUFFIX. ClasspathURLStreamHandlerProvider opens the classpath scheme; when the
    // class has no descriptor beside it, buildInfoFromTargetOrURL falls back to introspection.
    String spec = ModelMBeanInfoBuilder.CLASSPATH_PREFIX +
                          ModelMBeanUtils.dotsToSlashes(target.getClass().getName()) +
                          ModelMBeanInfoBuilder.METADATA_SUFFIX;
    return new URL(spec);
  }

  /** Checks whether <code>text</code> is empty (whitespace) or null.
   *  @param text the String to check
   *  @return whether <code>text</code> is empty (whitespace) or null
   */
  private static boolean isEmpty(String text) {
    // Whitespace-only strings count as empty.
    return ((text == null) || (text.trim().length() == 0));
  }

  public static void main(String[] args) {
    new ModelMBeanInfoBuilder();
  }
}
