package com.bratenor.lang.thrd;

////////////////////////////////////////////////////////////////
//
// Threads execution implementation
//
////////////////////////////////////////////////////////////////
public interface ThreadsFactoryItf {

    /** runs the operation's StartLongOperation on another thread and returns at once */
    void LaunchAsyncOperation(WfAsyncItf operation);
}
