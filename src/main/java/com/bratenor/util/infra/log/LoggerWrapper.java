/*
 * One instance per LogSection, handed out by getLogger from a shared EnumMap. Every logging method
 * tests the single static minimum level first, builds its text with buildMessage and passes it to
 * write, which always prints to android.util.Log and also to ZippedFileLogger while that is
 * enabled. ds and es capture a stack to prefix the caller's name; ex appends a throwable's full
 * trace.
 */
package com.bratenor.util.infra.log;

import android.util.Log;

import com.bratenor.infra.log.ZippedFileLogger;
import com.bratenor.util.base.LogChannel;

import java.util.EnumMap;

/**
 * The log channel of one LogSection. Messages go to android.util.Log under the section's tag,
 * and to the zipped file logger when it is on. One minimum level (android.util.Log levels) holds
 * for all sections.
 */
public class LoggerWrapper implements LogChannel
{
    /**
     * Guarded by its own monitor in getLogger, so concurrent first calls for one section still
     * share a single instance.
     */
    private static final EnumMap<LogSection, LoggerWrapper> s_loggers =
            new EnumMap<LogSection, LoggerWrapper>(LogSection.class);
    /**
     * Volatile so a setMinLogLevel on one thread applies to every logger at its next check; the
     * default DEBUG filters out only VERBOSE.
     */
    private static volatile int s_minLogLevel = Log.DEBUG;

    private final String m_tag;

    private LoggerWrapper(LogSection section)
    {
        m_tag = section.tag();
    }

    public static LoggerWrapper getLogger(LogSection section)
    {
        synchronized (s_loggers)
        {
            LoggerWrapper res = s_loggers.get(section);
            if (res == null)
            {
                res = new LoggerWrapper(section);
                s_loggers.put(section, res);
            }
            return res;
        }
    }

    public static int getMinLogLevel()
    {
        return s_minLogLevel;
    }

    public static void setMinLogLevel(int level)
    {
        s_minLogLevel = level;
    }

    public static boolean isLevelAllowed(int level)
    {
        return level >= s_minLogLevel;
    }

    /** turns writing to the zipped log files on or off (for all sections) */
    public void setFileLogger(boolean use)
    {
        ZippedFileLogger.setEnabled(use);
    }

    @Override
    public void v(Object... args)
    {
        print(Log.VERBOSE, null, args);
    }

    @Override
    public void d(Object... args)
    {
        print(Log.DEBUG, null, args);
    }

    @Override
    public void ds(Object... args)
    {
        if (isLevelAllowed(Log.DEBUG))
        {
            // The level test comes before new Throwable(), so the cost of capturing a stack is
            // paid only when the message will actually be printed.
            print(Log.DEBUG, callerOf(new Throwable().getStackTrace()), args);
        }
    }

    @Override
    public void i(Object... args)
    {
        print(Log.INFO, null, args);
    }

    @Override
    public void w(Object... args)
    {
        print(Log.WARN, null, args);
    }

    @Override
    public void e(Object... args)
    {
        print(Log.ERROR, null, args);
    }

    /**
     * Error counterpart of ds: the message is prefixed with the calling method.
     */
    public void es(Object... args)
    {
        if (isLevelAllowed(Log.ERROR))
        {
            print(Log.ERROR, callerOf(new Throwable().getStackTrace()), args);
        }
    }

    @Override
    public void ex(Throwable t, Object... args)
    {
        // The message, a newline and then the trace; the newline is left out when the args give no
        // text, so ex(t) prints the trace alone.
        if (isLevelAllowed(Log.ERROR))
        {
            StringBuilder sb = buildMessage(null, args);
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(Log.getStackTraceString(t));
            write(Log.ERROR, sb.toString());
        }
    }

    private void print(int level, String prefix, Object[] args)
    {
        // Testing here, before buildMessage, means filtered calls never run toString on their
        // arguments.
        if (isLevelAllowed(level))
        {
            write(level, buildMessage(prefix, args).toString());
        }
    }

    private void write(int level, String msg)
    {
        Log.println(level, m_tag, msg);
        if (ZippedFileLogger.isEnabled())
        {
            ZippedFileLogger.write(level, m_tag, msg);
        }
    }

    /**
     * Joins the args with no separator. A Throwable becomes its full stack trace, a nested
     * Object[] is printed with deepToString, so d("ids ", new Object[]{1, 2}) gives "ids [1, 2]",
     * and null prints as "null". An array passed as the only argument is taken by Java as the
     * varargs array itself, so its elements are simply joined.
     */
    static StringBuilder buildMessage(String prefix, Object[] args)
    {
        StringBuilder sb = new StringBuilder();
        if (prefix != null)
        {
            sb.append(prefix);
        }
        if (args != null)
        {
            for (Object arg : args)
            {
                if (arg instanceof Throwable)
                {
                    sb.append(Log.getStackTraceString((Throwable) arg));
                }
                else if (arg instanceof Object[])
                {
                    sb.append(java.util.Arrays.deepToString((Object[]) arg));
                }
                else
                {
                    sb.append(arg);
                }
            }
        }
        return sb;
    }

    /** "Class.method(): " of the frame that called the logging method */
    static String callerOf(StackTraceElement[] stack)
    {
        if (stack.length < 2)
        {
            return "";
        }
        StackTraceElement caller = stack[1];
        String cls = caller.getClassName();
        cls = cls.substring(cls.lastIndexOf('.') + 1);
        return cls + "." + caller.getMethodName() + "(): ";
    }
}
