package com.hp.mw.common.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads localized texts from the properties bundle that lies beside a class and is named after it.
 */
public final class ResourceManager
{
    private static final ResourceBundle.Control PROPERTIES =
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private ResourceManager()
    {
    }

    /**
     * Returns the text under key in the bundle baseName.
     */
    public static String getString(String baseName, String key)
    {
        return ResourceBundle.getBundle(baseName, PROPERTIES).getString(key);
    }

    /**
     * Returns the text under key in the bundle baseName, with args put in its {0}-style places.
     */
    public static String formatString(String baseName, String key, Object... args)
    {
        return MessageFormat.format(getString(baseName, key), args);
    }
}
