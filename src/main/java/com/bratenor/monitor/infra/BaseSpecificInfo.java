/*
 * Base for an app's log-monitor settings. It keeps the application context and the log tag, and
 * places the log and zip folders under a shared "monitor" folder. Subclasses supply the check
 * interval, run duration, activation time and stop hook.
 */
package com.bratenor.monitor.infra;

import android.content.Context;

import java.io.File;
import java.sql.Timestamp;

/**
 * What the log monitor needs from its app: the log tag, the folders of the logs and of their zip
 * files (under the app's external files, else its internal ones), and how long to run.
 */
public abstract class BaseSpecificInfo
{
    private final Context m_ctx;
    private final String m_logTag;

    protected BaseSpecificInfo(Context ctx, String logTag)
    {
        // Keeps the application context rather than the one passed in, so this object does not
        // keep an activity alive.
        m_ctx = ctx.getApplicationContext();
        m_logTag = logTag;
    }

    public Context getContext()
    {
        return m_ctx;
    }

    public String getLogTag()
    {
        return m_logTag;
    }

    public File getLogDirectory()
    {
        return dir("logs");
    }

    public File getZipDirectory()
    {
        return dir("zip");
    }

    private File dir(String name)
    {
        // getExternalFilesDir returns null when shared storage is unavailable, so the folder falls
        // back to internal storage; either way it sits under a "monitor" subfolder.
        File base = m_ctx.getExternalFilesDir("monitor");
        if (base == null)
        {
            base = new File(m_ctx.getFilesDir(), "monitor");
        }
        File dir = new File(base, name);
        // mkdirs does nothing when the folder already exists, so each getter call can create the
        // folder on demand.
        dir.mkdirs();
        return dir;
    }

    /** How often the monitor checks that the log listener still writes. */
    public abstract int checkAliveIntervalInMinutes();

    /** Minutes the monitor runs from its activation time; -1 for no limit. */
    public abstract int getRunDuration();

    /** Null while not activated. */
    public abstract Timestamp getActivationTime();

    /** Called when the run duration is over, before the monitor service stops. */
    public abstract void beforeStopService();
}
