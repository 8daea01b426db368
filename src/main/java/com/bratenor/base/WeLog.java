/*
 * Forwards to the shared client channel from BaseLogger, fetched on each call, so callers need no
 * channel of their own.
 */
package com.bratenor.base;

/**
 * Static shortcut to the client log channel.
 */
public class WeLog
{
    private WeLog()
    {
    }

    /** logs the throwable with its stack trace, after the joined arguments */
    public static void ex(Throwable t, Object... args)
    {
        BaseLogger.getLogger().ex(t, args);
    }
}
