/*
 * Callback a logger uses to report a new trace level or monitor level as an int; both callbacks
 * may throw WfException.
 */
package com.bratenor.logger;

import com.bratenor.util.lang.xcpt.WfException;

//////////////////////////////////////////////////////////////////
//
// Receives log and monitor level changes
//
//////////////////////////////////////////////////////////////////

public interface LogLevelChangeObserverItf {

    void OnLogLevelChange(int level) throws WfException;

    void OnMonitorLevelChange(int level) throws WfException;
}
