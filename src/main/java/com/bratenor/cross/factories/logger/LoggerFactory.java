/*
 * Bridges the cross-platform logger interface onto the app's Cross log section. CreateLogger
 * stores WfLog's observer and pushes the current level to it at once. setLoggingLevel stores a new
 * level and pushes it again, and after ReleaseLogger drops the observer, new levels are only
 * stored. The returned CrossLogger maps trace levels to log priorities and sends crash reports to
 * ErrorReportsMngr.
 */
package com.bratenor.cross.factories.logger;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.logger.LogLevelChangeObserverItf;
import com.bratenor.logger.LoggerFactoryItf;
import com.bratenor.logger.LoggerItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * The logger of the cross-platform code (WfLog): its traces go to the Cross log section, its crash
 * reports to ErrorReportsMngr. setLoggingLevel passes the level (0 off .. 5 noise) to the
 * observer WfLog gave at creation.
 */
public class LoggerFactory implements LoggerFactoryItf
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Cross);

    /**
     * Only one observer is held; a second CreateLogger replaces the first.
     */
    private LogLevelChangeObserverItf m_observer;
    /**
     * The last level given, kept even while no observer is set, so the next CreateLogger can pass
     * it on.
     */
    private int m_level;

    /** starts with the level 0 (off) until setLoggingLevel */
    public LoggerFactory()
    {
    }

    @Override
    public LoggerItf CreateLogger(LogLevelChangeObserverItf observer)
    {
        m_observer = observer;
        applyLevel();
        return new CrossLogger();
    }

    @Override
    public void ReleaseLogger(LoggerItf logger)
    {
        m_observer = null;
    }

    public void setLoggingLevel(int level)
    {
        m_level = level;
        applyLevel();
    }

    public int getLoggingLevel()
    {
        return m_level;
    }

    private void applyLevel()
    {
        if (m_observer != null)
        {
            try
            {
                // A level the observer rejects with WfException is logged, not rethrown, and
                // m_level keeps the rejected value.
                m_observer.OnLogLevelChange(m_level);
            }
            catch (WfException e)
            {
                LOG.ex(e, "bad cross log level ", m_level);
            }
        }
    }

    private static class CrossLogger implements LoggerItf
    {
        @Override
        public void Trace(int level, String sect, String msg)
        {
            // 1 is error, 2 warning, 3 info and 4 debug; 0, 5 and any other value fall to verbose.
            switch (level)
            {
                case 1:  LOG.e(sect, ": ", msg); break;
                case 2:  LOG.w(sect, ": ", msg); break;
                case 3:  LOG.i(sect, ": ", msg); break;
                case 4:  LOG.d(sect, ": ", msg); break;
                default: LOG.v(sect, ": ", msg); break;
            }
        }

        @Override
        public void Monitor(int level, String sect, String msg)
        {
            // Monitor messages always go out at info level, with their level in the text, e.g.
            // "[mon 2] sect: msg".
            LOG.i("[mon ", level, "] ", sect, ": ", msg);
        }

        @Override
        public String GetStackTraceString(Throwable thrw)
        {
            return Log.getStackTraceString(thrw);
        }

        @Override
        public void CreateCrashReport(TCrashReportType type, String subject, @NonNull Throwable cause, String details)
        {
            // Only CRT_DEVELOPER goes to developerForcedError; every other type becomes a regular
            // error report.
            if (type == TCrashReportType.CRT_DEVELOPER)
            {
                ErrorReportsMngr.developerForcedError(cause, subject, " ", details);
            }
            else
            {
                ErrorReportsMngr.errorReport(cause, subject, " ", details);
            }
        }
    }
}
