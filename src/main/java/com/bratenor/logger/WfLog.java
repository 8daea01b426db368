/*
 * Static logging front end. SetLogger obtains a LoggerItf from a factory and hands it a
 * LogLevelChangeObserver, through which the logger writes the trace level into mLevel and the
 * monitor level into mMon. Each trace method forwards only when mLevel is at least its number,
 * from Err at 1 to Noise at 5, so at the default of 0 nothing is traced. MonNormal forwards only
 * once mMon reaches 1000. Release returns the logger to a factory and clears it; afterwards
 * stack-trace strings come back empty and crash reports are dropped.
 */
package com.bratenor.logger;

import androidx.annotation.NonNull;

//////////////////////////////////////////////////////////////////
//
// WfLog debugging logging facility
//	
//////////////////////////////////////////////////////////////////

public class WfLog {

    ////////////////////////////////////////////////////////////
    // properties
    ///
    ////////////////////////////////////////////////////////////

    public static int mLevel;
    /**
     * Monitor threshold; the observer accepts only 0 or 1000, so monitor output is either off or
     * fully on.
     */
    public static int mMon;
    /**
     * Shared logger. The trace and monitor methods dereference it without a null check, so it must
     * be set whenever mLevel or mMon is above 0.
     */
    private static LoggerItf mLog;

    ////////////////////////////////////////////////////////////////
    //
    // Creates the log object with the given factory
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void SetLogger(LoggerFactoryItf loggerFactory) {
        if ( loggerFactory == null ) {
            throw new IllegalArgumentException();
        }

        // The observer is created here and given to the factory so the new logger can push level
        // changes back into mLevel and mMon. A null result is rejected only after the assignment,
        // which leaves mLog null.
        mLog = loggerFactory.CreateLogger(new LogLevelChangeObserver());
        if ( mLog == null ) {
            throw new IllegalArgumentException();
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    // Getter of log object
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static LoggerItf GetLogger() {
        // Fails at once with a message, while the level methods fail on a null logger only when
        // their level is enabled.
        if (mLog == null) {
            throw new NullPointerException("Logger factory is null");
        }

        return mLog;
    }

    ////////////////////////////////////////////////////////////////
    //
    // Releases the log object
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void Release(LoggerFactoryItf loggerFactory) {
        // Calling this with no logger set does nothing. Otherwise the logger is handed to the
        // given factory and the field is cleared, so later GetLogger calls throw.
        if ( mLog == null ) {
            return;
        }

        loggerFactory.ReleaseLogger(mLog);
        mLog = null;
    }

    ////////////////////////////////////////////////////////////////
    //
    // 'Err' level method
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void Err(final String sect, final String msg) {
        // With mLevel 3, for example, Err, Warn and Info pass while Debug and Noise are skipped.
        if ( mLevel >= 1 ) {
            mLog.Trace(1, sect, msg);
        }
    }

    /**
     * The builder is converted before the level check, which happens in the String overload; Warn
     * and Info do the same.
     */
    public static void Err(final String sect, final StringBuilder sb) {
        Err(sect, sb.toString());
    }

    ////////////////////////////////////////////////////////////////
    //
    // 'Warn' level method
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void Warn(final String sect, final String msg) {
        if ( mLevel >= 2 ) {
            mLog.Trace(2, sect, msg);
        }
    }

    public static void Warn(final String sect, final StringBuilder sb) {
        Warn(sect, sb.toString());
    }

    ////////////////////////////////////////////////////////////////
    //
    // 'Info' level method
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void Info(final String sect, final String msg) {
        if ( mLevel >= 3 ) {
            mLog.Trace(3, sect, msg);
        }
    }

    public static void Info(final String sect, final StringBuilder sb) {
        Info(sect, sb.toString());
    }

    ////////////////////////////////////////////////////////////////
    //
    // 'Debug' level method
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void Debug(final String sect, final String msg) {
        if ( mLevel >= 4 ) {
            mLog.Trace(4, sect, msg);
        }
    }

    public static void Debug(final String sect, final StringBuilder sb) {
        // Unlike Err, Warn and Info, the level is checked before calling toString, so a disabled
        // Debug call never converts the builder.
        if (mLevel >= 4) {
            Debug(sect, sb.toString());
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    // 'Noise' level method
    //	
    ///
    ////////////////////////////////////////////////////////////////

    public static void Noise(final String sect, final String msg) {
        if ( mLevel >= 5 ) {
            mLog.Trace(5, sect, msg);
        }
    }

    public static void Noise(final String sect, final StringBuilder sb) {
        if (mLevel >= 5) {
            Noise(sect, sb.toString());
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    // Monitor console log calls
    //	
    ///
    ////////////////////////////////////////////////////////////////

    private static void MonNormal(final String sect, final String msg) {
        // Goes through LoggerItf.Monitor rather than Trace; only the StringBuilder overload is
        // public.
        if ( mMon >= 1000 ) {
            mLog.Monitor(1000, sect, msg);
        }
    }

    public static void MonNormal(final String sect, final StringBuilder sb) {
        MonNormal(sect, sb.toString());
    }


    /**
     * Returns an empty string when no logger is set, so LogThrowable and other callers also work
     * before SetLogger or after Release.
     */
    public static String GetStackTraceString(final Throwable thrw) {
        if (mLog == null) {
            return "";
        }
        return mLog.GetStackTraceString(thrw);
    }

    /**
     * The report is silently dropped when no logger is set.
     */
    public static void CreateCrashReport(TCrashReportType type, final String subject, @NonNull Throwable cause, final String details) {
        if (mLog == null) {
            return;
        }

        mLog.CreateCrashReport(type, subject, cause, details);
    }

    ////////////////////////////////////////////////////////////////
    //
    // Facility method used to log throwable expections and pass it backward
    //
    ////////////////////////////////////////////////////////////////
    public static Throwable LogThrowable( final String sect, final Throwable thrw ) {
        // The stack trace is traced only at Debug level. The same throwable is returned, so the
        // caller can log and rethrow or wrap it in one expression.
        WfLog.Debug( sect, GetStackTraceString(thrw) );
        return thrw;
    }

}
