package com.hp.mw.common.io;

import com.hp.mw.common.util.ResourceManager;

import java.io.IOException;

/**
 * IOException whose message is read from a resource bundle under a numbered key.
 */
public class LocalizedIOException extends IOException
{
    public LocalizedIOException(String baseName, int key, Throwable cause, Object... args)
    {
        super(ResourceManager.formatString(baseName, String.valueOf(key), args), cause);
    }
}
