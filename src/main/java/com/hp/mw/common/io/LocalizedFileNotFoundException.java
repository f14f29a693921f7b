package com.hp.mw.common.io;

import com.hp.mw.common.util.ResourceManager;

import java.io.FileNotFoundException;

/**
 * FileNotFoundException whose message is read from a resource bundle under a numbered key.
 */
public class LocalizedFileNotFoundException extends FileNotFoundException
{
    public LocalizedFileNotFoundException(String baseName, int key, Object... args)
    {
        super(ResourceManager.formatString(baseName, String.valueOf(key), args));
    }
}
