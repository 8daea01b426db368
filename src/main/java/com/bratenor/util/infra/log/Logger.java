/*
 * Static pass-through to the single level kept by LoggerWrapper.
 */
package com.bratenor.util.infra.log;

/**
 * Level checks, so a caller can skip building a costly message.
 */
public class Logger
{
    private Logger()
    {
    }

    /** level is an android.util.Log level */
    public static boolean isLevelAllowed(LogSection section, int level)
    {
        // The section is not consulted, because one minimum level holds for all sections; with the
        // default DEBUG, a VERBOSE check gives false.
        return LoggerWrapper.isLevelAllowed(level);
    }

    public static int getMinLogLevel()
    {
        return LoggerWrapper.getMinLogLevel();
    }
}
