package com.hp.mw.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers for reflecting on classes.
 */
public final class ClassUtils
{
    private ClassUtils()
    {
    }

    /**
     * Returns every interface of cls, of its superclasses and of their superinterfaces, each once.
     */
    public static Class[] getAllInterfaces(Class cls)
    {
        Set interfaces = new LinkedHashSet();
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            addInterfaces(c.getInterfaces(), interfaces);
        }
        return (Class[]) interfaces.toArray(new Class[interfaces.size()]);
    }

    private static void addInterfaces(Class[] classes, Set interfaces)
    {
        for (int i = 0; i < classes.length; i++) {
            if (interfaces.add(classes[i])) {
                addInterfaces(classes[i].getInterfaces(), interfaces);
            }
        }
    }
}
