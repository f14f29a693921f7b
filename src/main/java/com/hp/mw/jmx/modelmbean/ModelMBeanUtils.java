package com.hp.mw.jmx.modelmbean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanOperationInfo;

/**
 * Static helpers of the model MBean classes: type names, method lookup and name conversions.
 */
public final class ModelMBeanUtils
{
    /** Maps each primitive type name to its wrapper class. */
    private static final Map s_wrappers = new HashMap();

    static {
        s_wrappers.put("boolean", Boolean.class);
        s_wrappers.put("byte", Byte.class);
        s_wrappers.put("char", Character.class);
        s_wrappers.put("short", Short.class);
        s_wrappers.put("int", Integer.class);
        s_wrappers.put("long", Long.class);
        s_wrappers.put("float", Float.class);
        s_wrappers.put("double", Double.class);
        s_wrappers.put("void", Void.class);
    }

    private ModelMBeanUtils()
    {
    }

    /**
     * Tells whether value is an instance of the named type; a primitive type matches its wrapper.
     */
    public static boolean checkTypeMatch(String type, Object value)
    {
        String className = toClassName(type);
        Class wrapper = (Class) s_wrappers.get(className);
        if (wrapper != null) {
            return wrapper.isInstance(value);
        }
        try {
            return Class.forName(className, false, Thread.currentThread().getContextClassLoader())
                    .isInstance(value);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns a type name as written in a descriptor or a signature into a Java class name: primitive
     * and qualified names stay, a bare java.lang name such as String gets its package.
     */
    public static String toClassName(String type)
    {
        if (type.indexOf('.') != -1 || s_wrappers.containsKey(type)) {
            return type;
        }
        try {
            return Class.forName("java.lang." + type).getName();
        } catch (ClassNotFoundException e) {
            return type;
        }
    }

    /**
     * Turns a name into upper camel case: "port" gives "Port", "max-pool_size" gives "MaxPoolSize".
     */
    public static String toUpperCammel(String name)
    {
        StringBuffer result = new StringBuffer(name.length());
        boolean upper = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                upper = true;
            } else {
                result.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return result.toString();
    }

    /**
     * Returns the public getter of an attribute: the method getterName if given, else getX or isX;
     * null if there is none.
     */
    public static Method selectGetterMethod(Object target, String attributeName, String type,
                                            String getterName)
    {
        if (getterName != null && getterName.length() > 0) {
            return selectOperationMethod(target, getterName, new String[0]);
        }
        Method getter = selectOperationMethod(target, "get" + attributeName, new String[0]);
        return getter != null ? getter : selectOperationMethod(target, "is" + attributeName, new String[0]);
    }

    /**
     * Returns the public setter of an attribute taking its type: the method setterName if given,
     * else setX; null if there is none.
     */
    public static Method selectSetterMethod(Object target, String attributeName, String type,
                                            String setterName)
    {
        String name = (setterName != null && setterName.length() > 0) ? setterName : "set" + attributeName;
        return selectOperationMethod(target, name, new String[] {type});
    }

    /**
     * Returns the public method of the target with that name and those parameter class names, or
     * null.
     */
    public static Method selectOperationMethod(Object target, String name, String[] classNames)
    {
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            boolean match = methods[i].getName().equals(name) && types.length == classNames.length;
            for (int j = 0; match && j < types.length; j++) {
                match = types[j].getName().equals(toClassName(classNames[j]));
            }
            if (match) {
                return methods[i];
            }
        }
        return null;
    }

    /**
     * Returns the part of a name after its last dot.
     */
    public static String toSimpleName(String name)
    {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Maps info, action and action_info, in any case, to the MBeanOperationInfo impacts; anything
     * else is UNKNOWN.
     */
    public static int toImpact(String impact)
    {
        if ("info".equalsIgnoreCase(impact)) {
            return MBeanOperationInfo.INFO;
        } else if ("action".equalsIgnoreCase(impact)) {
            return MBeanOperationInfo.ACTION;
        } else if ("action_info".equalsIgnoreCase(impact)) {
            return MBeanOperationInfo.ACTION_INFO;
        }
        return MBeanOperationInfo.UNKNOWN;
    }

    public static String dotsToSlashes(String name)
    {
        return name.replace('.', '/');
    }
}
