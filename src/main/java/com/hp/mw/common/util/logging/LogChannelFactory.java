package com.hp.mw.common.util.logging;

import java.util.logging.Logger;

/**
 * Hands out the log channel, which writes to the java.util.logging logger "com.hp.mw".
 */
public final class LogChannelFactory
{
    private static final LogChannel s_channel = new LogChannel(Logger.getLogger("com.hp.mw"));

    private LogChannelFactory()
    {
    }

    public static LogChannel getChannel()
    {
        return s_channel;
    }
}
