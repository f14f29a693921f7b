package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

/**
 * IllegalArgumentException whose message is read from a resource bundle.
 */
public class LocalizedIllegalArgumentException extends IllegalArgumentException
{
    public LocalizedIllegalArgumentException(String baseName, String key, Object... args)
    {
        super(ResourceManager.formatString(baseName, key, args));
    }
}
