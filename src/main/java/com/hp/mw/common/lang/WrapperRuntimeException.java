package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

/**
 * RuntimeException that carries a checked cause; its message, read from a resource bundle, gets
 * the cause as {0}.
 */
public class WrapperRuntimeException extends RuntimeException
{
    public WrapperRuntimeException(String baseName, String key, Throwable cause)
    {
        super(ResourceManager.formatString(baseName, key, cause), cause);
    }
}
