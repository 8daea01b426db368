package com.bratenor.cpb;

import android.util.Log;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;

/**
 * Formats lines as "[thread:id] args", sends them to the app logger and keeps the recent ones in
 * memory.
 */
public class L
{
    private final static String TAG = "CPB";

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CPB);

    public static final StringBuilder o(Object[] args)
    {
        StringBuilder sb = getLine(args);

        LOG.d(sb);

        return sb;
    }

    public static final StringBuilder v(Object... args)
    {
        StringBuilder sb = getLine(args);

        LOG.v(sb);

        return sb;
    }

    public static final StringBuilder d(Object... args)
    {
        StringBuilder sb = getLine(args);

        LOG.d(sb);

        return sb;
    }

    public static final StringBuilder i(Object... args)
    {
        StringBuilder sb = getLine(args);

        LOG.i(sb);

        return sb;
    }

    public static final StringBuilder w(Object... args)
    {
        StringBuilder sb = getLine(args);

        LOG.w(sb);

        return sb;
    }

    public static final StringBuilder e(Object... args)
    {
        StringBuilder sb = getLine(args);

        LOG.e(sb);

        return sb;
    }

    public static final StringBuilder t(Throwable e, Object... args)
    {
        StringBuilder sb = getLine(args);

        if (null != e)
        {
            sb.append("\n");
            sb.append(Log.getStackTraceString(e));
        }
        else
        {
            sb.append("\n");
            sb.append("<<-Null Exception->>");
        }

        LOG.d("!E! ", sb);

        return sb;
    }

    /**
     * Every line, at any level, is also added to the in-memory buffer. Null arguments print as a
     * marker instead of "null".
     */
    public static final StringBuilder getLine(Object[] args)
    {
        StringBuilder sb = new StringBuilder();
        Thread currThread = Thread.currentThread();
        sb.append("[");
        sb.append(currThread.getName());
        sb.append(":");
        sb.append(currThread.getId());
        sb.append("] ");

        for (Object data : args)
        {
            if (null == data)
            {
                sb.append("<<-NULL->>");
            }
            else
            {
                sb.append(data);
            }
        }

        putLineInBuffer(sb.toString());

        return sb;
    }

    /**
     * Holds at most 2000 lines, dropping the oldest first. Each entry already ends with a newline,
     * so getLogBuffer joins them without separators.
     */
    private static final int MAX_LINES_IN_BUFFER = 2000;
    private static final ArrayList<String> sLogBuffer = new ArrayList<>();

    public synchronized static String getLogBuffer()
    {
        StringBuilder sb = null;

        try
        {
            sb = new StringBuilder();
            for (int i = 0; i < sLogBuffer.size(); i++)
            {
                sb.append(sLogBuffer.get(i));
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        if (null != sb)
        {
            return sb.toString();
        }

        return "";
    }

    /**
     * Must not log failures through L, since L.t goes back through getLine and would re-enter this
     * method.
     */
    private synchronized static void putLineInBuffer(String line)
    {
        try
        {
            line = Cmn.currTime() + " " + line + "\n";
            sLogBuffer.add(line);

            if (sLogBuffer.size() > MAX_LINES_IN_BUFFER)
            {
                sLogBuffer.remove(0);
            }
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
    }
}
