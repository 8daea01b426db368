package com.bratenor.time;

import com.bratenor.util.lang.xcpt.WfException;

////////////////////////////////////////////////////////////////
//
// A one-shot timer
//
////////////////////////////////////////////////////////////////
public interface WfTimerItf {

    /** calls the observer with the context once, milliSec from now */
    void Start(long milliSec, WfTimerObserverItf observer, Object context) throws WfException;

    /** stops the timer if it was started */
    void Cancel();
}
