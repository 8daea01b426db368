/*
 * Lazily creates one LoggerFactory and installs it in WfLog. Every accessor calls init first, so
 * the level can be set or read before anything else has set up logging. All methods lock the
 * class, so two threads can't install two factories.
 */
package com.bratenor.engine.logic;

import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.logger.WfLog;

/**
 * The log of the cross-platform core: one LoggerFactory installed in WfLog, whose level the
 * engine preferences set.
 */
public class CrossLogger {

    private static LoggerFactory s_factory;

    private CrossLogger() {
    }

    /**
     * Installs the factory in WfLog once; later calls keep it.
     */
    public static synchronized void init() {
        if (s_factory == null) {
            LoggerFactory factory = new LoggerFactory();
            WfLog.SetLogger(factory);
            // Assigned only after SetLogger has run, so a non-null s_factory means WfLog already
            // has it.
            s_factory = factory;
        }
    }

    /**
     * The factory installed in WfLog.
     */
    public static synchronized LoggerFactory factory() {
        init();
        return s_factory;
    }

    public static synchronized void setLoggingLevel(int level) {
        init();
        s_factory.setLoggingLevel(level);
    }

    public static synchronized int getLogLevel() {
        init();
        return s_factory.getLoggingLevel();
    }
}
