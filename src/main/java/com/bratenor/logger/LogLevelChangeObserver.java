package com.bratenor.logger;

import com.bratenor.util.lang.xcpt.WfException;

//////////////////////////////////////////////////////////////////
//
// Observer that applies log and monitor level changes to WfLog
//	
//////////////////////////////////////////////////////////////////

public class LogLevelChangeObserver
        implements LogLevelChangeObserverItf {

    //////////////////////////////////////////////////////////////////
    //
    // Callbacks informing the log implementation of a level change
    //
    ///
    //////////////////////////////////////////////////////////////////

    @Override
    public void OnLogLevelChange(int level) throws WfException {
        if ( level < 0 || level > 5 ) {
            throw new WfException("Bad log level");
        }
        WfLog.mLevel = level;
    }

    /**
     * Only 0 (off) and 1000 are accepted. 1000 is the threshold MonNormal checks.
     */
    @Override
    public void OnMonitorLevelChange(int level) throws WfException {
        if ( level != 0 && level != 1000 ) {
            throw new WfException("Bad monitor level");
        }
        WfLog.mMon = level;
    }
}
