package com.bratenor.lang.thrd;

////////////////////////////////////////////////////////////////
//
// A long operation that a threads factory runs on its own thread
//
////////////////////////////////////////////////////////////////
public interface WfAsyncItf {

    /** returns 0 on success, 1 on failure */
    int StartLongOperation();
}
