/*
 * Creates a logger bound to a level-change observer; ReleaseLogger takes back a logger that
 * CreateLogger made.
 */
package com.bratenor.logger;

//////////////////////////////////////////////////////////////////
//
// Creates and releases the log implementation
//
//////////////////////////////////////////////////////////////////

public interface LoggerFactoryItf {

    /** The logger reports level changes to the observer. */
    LoggerItf CreateLogger(LogLevelChangeObserverItf observer);

    void ReleaseLogger(LoggerItf logger);
}
