/*
 * Fills in the log monitor's settings for this SDK from EnginePrefs. The diagnostic mode decides
 * the activation time, the diagnostic duration sets the run duration, and stopping turns the mode
 * off. The class also builds the mail subject and body from package, version and device data, and
 * hands log files to SendLogsTask on a new thread.
 */
package com.bratenor.monitor.infra;

import android.content.Context;
import android.os.Build;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.WeFiVersionManager;

import java.io.File;
import java.sql.Timestamp;

/**
 * The log monitor of this SDK: it runs while the diagnostic mode is on, for the diagnostic
 * duration, and mails the logs to the given address.
 */
public class SpecificAppInfo extends BaseSpecificInfo
{
    private static final int CHECK_ALIVE_MINUTES = 5;
    private static final int MAX_ZIP_FILES = 5;

    private final String m_mailAddress;

    /** No recipient: the user gives it in the mail app. */
    public SpecificAppInfo(Context ctx)
    {
        this(ctx, "");
    }

    public SpecificAppInfo(Context ctx, String mailAddress)
    {
        super(ctx, "WeFiMonitor");
        m_mailAddress = mailAddress;
    }

    @Override
    public int checkAliveIntervalInMinutes()
    {
        return CHECK_ALIVE_MINUTES;
    }

    /** The diagnostic duration; -1 when it is not a positive number of minutes. */
    @Override
    public int getRunDuration()
    {
        try
        {
            // Example: " 30 " trims to 30, while "0" or "-5" give -1. Text that is not a number,
            // or a null string whose trim throws, lands in the catch and also gives -1.
            int minutes = Integer.parseInt(EnginePrefs.getInstance().getDiagnosticDurationInMinutes().trim());
            return (minutes > 0) ? minutes : -1;
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    @Override
    public Timestamp getActivationTime()
    {
        // Null whenever diagnostic mode is off, whatever activation time is stored.
        return EnginePrefs.getInstance().getDiagnosticMode() ? EnginePrefs.getInstance().getDiagnosticActivateTime() : null;
    }

    @Override
    public void beforeStopService()
    {
        // Turning the mode off makes getActivationTime return null from then on.
        EnginePrefs.getInstance().setDiagnosticMode(false);
    }

    public String getMailAddress()
    {
        return m_mailAddress;
    }

    public String[] getMailCCAddressList()
    {
        // No copy recipients: always an empty array.
        return new String[0];
    }

    public String getMailSubject()
    {
        return "Logs of " + WeFiVersionManager.getPackageName() + " " + WeFiVersionManager.weFiVer();
    }

    public String getMailBody()
    {
        // One item per line (package, version, device maker and model, Android release and API
        // level), ending with a line break.
        return "Package: " + WeFiVersionManager.getPackageName()
                + "\nVersion: " + WeFiVersionManager.weFiVer()
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
    }

    public int getMaxZipFiles()
    {
        return MAX_ZIP_FILES;
    }

    /** Zips the files and offers them for mailing, on a thread of its own. */
    public void sendLogMail(File[] files)
    {
        // The caller returns at once; each call starts a thread of its own.
        new Thread(new SendLogsTask(this, files), "SendLogsTask").start();
    }
}
