package com.hp.mw.common.util.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered, localized log message put together value by value and then logged on its channel.
 */
public class LogMessage
{
    private final LogChannel m_channel;
    private final int m_level;
    private final List m_values = new ArrayList();
    private String m_baseName;
    private int m_key;

    LogMessage(LogChannel channel, int level)
    {
        m_channel = channel;
        m_level = level;
    }

    public void setBaseName(String baseName)
    {
        m_baseName = baseName;
    }

    public void setKey(int key)
    {
        m_key = key;
    }

    public void addValue(Object value)
    {
        m_values.add(value);
    }

    public void log()
    {
        m_channel.log(m_level, m_baseName, m_key, m_values.toArray());
    }
}
