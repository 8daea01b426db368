/*
 * The backend WfLog writes through: traces and monitor lines tagged with a level and a section,
 * stack-trace text, and crash reports.
 */
package com.bratenor.logger;

import androidx.annotation.NonNull;

//////////////////////////////////////////////////////////////////
//
// The log implementation WfLog writes through
//
//////////////////////////////////////////////////////////////////

public interface LoggerItf {

    /** level: 1 error, 2 warning, 3 info, 4 debug, 5 noise */
    void Trace(int level, String sect, String msg);

    void Monitor(int level, String sect, String msg);

    String GetStackTraceString(Throwable thrw);

    /**
     * The cause must not be null, per its annotation; subject and details are plain strings for
     * the report.
     */
    void CreateCrashReport(TCrashReportType type, String subject, @NonNull Throwable cause, String details);
}
