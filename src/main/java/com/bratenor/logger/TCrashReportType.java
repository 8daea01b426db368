package com.bratenor.logger;

//////////////////////////////////////////////////////////////////
//
// Kind of a crash report
//
//////////////////////////////////////////////////////////////////

public enum TCrashReportType {
    /** an exception that was caught */
    CRT_EXCEPTION,
    /** a state the developer marked as impossible */
    CRT_DEVELOPER
}
