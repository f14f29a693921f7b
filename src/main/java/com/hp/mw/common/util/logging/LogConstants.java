package com.hp.mw.common.util.logging;

/**
 * Levels of a log channel.
 */
public interface LogConstants
{
    int LOG_LEVEL_INFO = 0;
    int LOG_LEVEL_WARNING = 1;
    int LOG_LEVEL_ERROR = 2;
}
