package com.bratenor.cpb;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BypassLogger
{
    public final String LoggedSSID;
    public final String LoggedBSSID;
    public final String LogsPrefix;
    private StringBuilder mLog = new StringBuilder();
    private StringBuilder mHtml = new StringBuilder();
    private StringBuilder mOutput = new StringBuilder();
    private static final String HTML_SUFFIX = ".html.txt";
    private static final String LOG_SUFFIX = ".log.txt";
    private static final String OUTPUT_SUFFIX = ".output.txt";
    private static final String ZIP_SUFFIX = ".zip";
    private static final String FULL_LOG_SUFFIX = ".full_log.txt";

    /**
     * Builds the log file prefix from the capture time and the current network, and records the
     * SSID and BSSID. Example: SSID "\"Cafe\"" and BSSID "aa:bb:cc:dd:ee:ff" give
     * "<time>_Cafe_aabbccddeeff".
     */
    public BypassLogger(Context ctx)
    {
        String ssid = "";
        String bssid = "";
        String prefix = "";

        if (null != ctx)
        {
            // Either value may be null when connection info reports none, so LoggedSSID and
            // LoggedBSSID can be null.
            ssid = Cmn.currSSID(ctx);
            bssid = Cmn.currBSSID(ctx);

            // If anything here throws, the prefix keeps whatever was built so far, possibly empty.
            try
            {
                String currTimeFS = Cmn.currTimeFS();
                prefix = currTimeFS;

                if (Cmn.isWiFiConnected(ctx))
                {

                    if (null != ssid)
                    {
                        prefix += "_" + ssid.replace("\"", "");
                    }

                    if (null != bssid)
                    {
                        prefix += "_" + bssid.replace("\"", "").replace(":", "");
                    }
                }
                else
                {
                    prefix += "_WiFI_Disconnected";
                }
            }
            catch (Throwable e)
            {
                L.t(e);
            }
        }
        else
        {
            prefix = "NO_CONTEXT";
        }

        // The fields are assigned only after the try, so they are set exactly once even when
        // building the prefix fails.
        LoggedSSID = ssid;
        LoggedBSSID = bssid;
        LogsPrefix = prefix;

        if (null == ctx)
        {
            Ld("Starting Bypass. Log prefix ", " ", LogsPrefix);
        }
        else
        {
            Ld("Initial BypassLogger created.", " ");
        }
    }

    public String getLog()
    {
        return mLog.toString();
    }

    public String getHtml()
    {
        return mHtml.toString();
    }

    public String getOutput()
    {
        return mOutput.toString();
    }

    /**
     * Every line goes to mLog with a timestamp, and through L.o into L's shared buffer as well.
     * Returns "" when formatting fails.
     */
    private String log(Object[] args)
    {
        String ret = "";
        try
        {
            ret = L.o(args).toString();
            mLog.append(Cmn.currTime()).append(" ").append(ret).append("\n");
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return ret;
    }

    /**
     * Exceptions are recorded only in mLog, never in the HTML or output logs.
     */
    public void t(Throwable e)
    {
        try
        {
            String ret = L.t(e).toString();
            mLog.append(Cmn.currTime()).append(" ").append("Exception! ").append(ret).append("\n");
        }
        catch (Throwable th)
        {
            L.t(th);
        }
    }

    public void Ld(Object... args)
    {
        log(args);
    }

    public void Lh(Object... args)
    {
        try
        {
            // This line carries no timestamp, unlike the same line in mLog.
            String logline = log(args);
            mHtml.append(logline).append("\n");
        }
        catch (Throwable e)
        {
            L.t(e);
        }
    }

    public void Lo(Object... args)
    {
        try
        {
            String logline = log(args);
            mOutput.append(logline).append("\n");
        }
        catch (Throwable e)
        {
            L.t(e);
        }
    }

    /**
     * Writes the four logs to the cache "logs" folder and zips them. Returns null on any failure,
     * including any one file failing to write, because zip cannot open a null file.
     */
    public File getZippedLogsFile(Context context)
    {
        try
        {
            List<File> files = new ArrayList<>();
            File logsPath = Cmn.getExternalLogsPath(context);

            files.add(Cmn.stringToFile(context, mLog.toString(), logsPath.getAbsolutePath(), LogsPrefix + LOG_SUFFIX));
            files.add(Cmn.stringToFile(context, mHtml.toString(), logsPath.getAbsolutePath(), LogsPrefix + HTML_SUFFIX));
            files.add(Cmn.stringToFile(context, mOutput.toString(), logsPath.getAbsolutePath(), LogsPrefix + OUTPUT_SUFFIX));
            files.add(Cmn.stringToFile(context, L.getLogBuffer(), logsPath.getAbsolutePath(), LogsPrefix + FULL_LOG_SUFFIX));

            // The device maker, model and SDK level become part of the name, with parentheses and
            // colons stripped so it is usable as a file name.
            String logName = LogsPrefix + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_SDK" + Build.VERSION.SDK_INT + ZIP_SUFFIX;
            logName = logName.replace("(", "");
            logName = logName.replace(")", "");
            logName = logName.replace(":", "");
            logName = logName.replace(":", "");
            File zipped = new File(logsPath, logName);
            Cmn.zip(files, zipped);

            return zipped;
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return null;
    }

    public void closeAndSend()
    {
        L.e("closeAndSend is unimplemented");
    }
}
