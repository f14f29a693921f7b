package com.hp.mw.common.util.logging;

import com.hp.mw.common.util.ResourceManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes exceptions and numbered, localized messages to a java.util.logging logger.
 */
public class LogChannel
{
    private static final Level[] LEVELS = {Level.INFO, Level.WARNING, Level.SEVERE};

    private final Logger m_logger;

    LogChannel(Logger logger)
    {
        m_logger = logger;
    }

    public void log(int level, Throwable throwable)
    {
        m_logger.log(LEVELS[level], throwable.toString(), throwable);
    }

    /**
     * Logs the text under key in the bundle baseName, with values put in its {0}-style places.
     */
    public void log(int level, String baseName, int key, Object... values)
    {
        if (m_logger.isLoggable(LEVELS[level])) {
            m_logger.log(LEVELS[level], ResourceManager.formatString(baseName, String.valueOf(key), values));
        }
    }

    public LogMessage getMessage(int level)
    {
        return new LogMessage(this, level);
    }
}
