/*
 * Static info and warning shortcuts onto the single APP_FLOW LoggerWrapper, so they follow its
 * shared minimum level and file logging.
 */
package com.bratenor.util.infra.log;

/**
 * The application flow log: the main steps of the engine, at info and warning level.
 */
public class FlowLogger
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.APP_FLOW);

    private FlowLogger()
    {
    }

    public static void i(Object... args)
    {
        LOG.i(args);
    }

    public static void w(Object... args)
    {
        LOG.w(args);
    }
}
