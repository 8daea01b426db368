/*
 * Gives the client classes one shared log channel, the SDK_CLIENT section from LoggerWrapper. The
 * private constructor keeps the class static-only.
 */
package com.bratenor.base;

import com.bratenor.util.base.LogChannel;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The log channel of the client library classes.
 */
public class BaseLogger
{
    private BaseLogger()
    {
    }

    public static LogChannel getLogger()
    {
        return LoggerWrapper.getLogger(LogSection.SDK_CLIENT);
    }
}
