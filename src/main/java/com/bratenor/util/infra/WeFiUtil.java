/*
 * Static helpers of three kinds. The directory methods all pass through remember, which records
 * the application context and its data directory from the first context seen; code without a
 * context can later read them through getKnownHomeDir and getKnownContext. The stack helpers
 * capture Thread.getStackTrace and format a slice of it through framesStr, or whole traces.
 * createUniqueId and the hex checks depend only on their argument.
 */
package com.bratenor.util.infra;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Directories of the application, stack dumps and hex checks.
 */
public class WeFiUtil
{
    private static final String CROSS_DIR = "cross";
    private static final String CROSS_LOGS_DIR = "logs";
    private static final int DEFAULT_STACK_DEPTH = 8;

    private static volatile String s_homeDir;
    private static volatile Context s_appContext;

    private WeFiUtil()
    {
    }

    /** the application's data directory (the parent of its files directory) */
    public static String getHomeDir(Context ctx)
    {
        remember(ctx);
        return s_homeDir;
    }

    /** the home directory known from an earlier call with a context, or null */
    public static String getKnownHomeDir()
    {
        return s_homeDir;
    }

    /** the application context known from an earlier call with a context, or null */
    public static Context getKnownContext()
    {
        return s_appContext;
    }

    private static void remember(Context ctx)
    {
        // Only the first call records anything, and later contexts are ignored. The application
        // context is preferred so the static field does not hold an Activity. s_appContext is
        // written before s_homeDir, so a thread that sees the home directory set also sees the
        // context.
        if (s_homeDir == null)
        {
            Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            s_appContext = app;
            s_homeDir = app.getApplicationInfo().dataDir;
        }
    }

    /** the cross-platform storage root in internal storage, ending with '/' */
    public static String getInternalCrossPlatformStorageLocation(Context ctx)
    {
        return new File(getHomeDir(ctx), CROSS_DIR).getAbsolutePath() + "/";
    }

    /** the folder of the cross-platform logs in internal storage, or null when it cannot be made */
    public static File getCrossInternalLogsDir(Context ctx)
    {
        File dir = new File(getInternalCrossPlatformStorageLocation(ctx), CROSS_LOGS_DIR);
        // isDirectory is tested first so an existing folder skips mkdirs; mkdirs returns false
        // when a plain file has that name or creation fails, and the caller then gets null.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            return null;
        }
        return dir;
    }

    /** a stable non-negative id from the text (the first 8 bytes of its SHA-256) */
    public static long createUniqueId(String unique)
    {
        try
        {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(unique.getBytes(StandardCharsets.UTF_8));
            long id = 0;
            // Packs digest bytes 0 to 7 big-endian, then clears the sign bit, so a digest starting
            // with 0x80 still gives a non-negative id.
            for (int i = 0; i < 8; i++)
            {
                id = (id << 8) | (d[i] & 0xff);
            }
            return id & Long.MAX_VALUE;
        }
        catch (Exception e)
        {
            // The fallback keeps the low 31 bits of hashCode, so it is also non-negative but has a
            // far smaller range.
            return unique.hashCode() & 0x7fffffffL;
        }
    }

    /** the callers of the method that calls this, DEFAULT_STACK_DEPTH frames */
    public static String getStackTraceStr()
    {
        // The start index 3 is fixed, so the frames shown depend on this being called directly;
        // each extra wrapper method moves the window by one frame.
        return framesStr(Thread.currentThread().getStackTrace(), 3, DEFAULT_STACK_DEPTH);
    }

    /** depth frames of the callers of the method that calls this; 0 for all of them */
    public static String getStackTraceStr(int depth)
    {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // depth 0 means every frame; a depth beyond the stack does no harm, because framesStr also
        // stops at stack.length.
        return framesStr(stack, 3, depth == 0 ? stack.length : depth);
    }

    /**
     * depth frames of the given stack (taken by Thread.getStackTrace in the calling method),
     * leaving out the frames of getStackTrace and of the calling method, and offset more.
     */
    public static String getStackTraceStr(int depth, int offset, StackTraceElement[] stack)
    {
        // 2 + offset rather than 3, because the stack was captured one call up, in the caller, so
        // this method's own frame is not in it.
        return framesStr(stack, 2 + offset, depth == 0 ? stack.length : depth);
    }

    private static String framesStr(StackTraceElement[] stack, int first, int depth)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < stack.length && i < first + depth; i++)
        {
            if (sb.length() > 0)
            {
                sb.append(" <- ");
            }
            StackTraceElement e = stack[i];
            String cls = e.getClassName();
            sb.append(cls.substring(cls.lastIndexOf('.') + 1)).append('.').append(e.getMethodName())
              .append(':').append(e.getLineNumber());
        }
        return sb.toString();
    }

    /** the frame that called into the given class, as "class.method(file:line)" */
    public static String getStackTraceExceptionCallingMethodStr(String className)
    {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean inClass = false;
        // Any class name starting with className sets inClass, nested classes included; the first
        // frame after such a run is returned, and "unknown" when the class never appears or holds
        // the outermost frame.
        for (StackTraceElement e : stack)
        {
            if (e.getClassName().startsWith(className))
            {
                inClass = true;
            }
            else if (inClass)
            {
                return e.toString();
            }
        }
        return "unknown";
    }

    /** the current thread's stack, one "\tat frame" line each */
    public static String getStackForCurrentThreadForErrorReport()
    {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 3; i < stack.length; i++)
        {
            sb.append("\tat ").append(stack[i]).append('\n');
        }
        return sb.toString();
    }

    /** the stacks of all live threads */
    public static String allThreadsStack()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
        {
            Thread t = entry.getKey();
            sb.append("Thread \"").append(t.getName()).append("\" ").append(t.getState()).append('\n');
            for (StackTraceElement e : entry.getValue())
            {
                sb.append("\tat ").append(e).append('\n');
            }
        }
        return sb.toString();
    }

    public static boolean isHex(String str)
    {
        if (str == null || str.isEmpty())
        {
            return false;
        }
        for (int i = 0; i < str.length(); i++)
        {
            // Character.digit also accepts non-ASCII decimal digits and the fullwidth forms of a
            // to f, so this test is wider than ASCII hex.
            if (Character.digit(str.charAt(i), 16) < 0)
            {
                return false;
            }
        }
        return true;
    }

    /** a WEP key written in hex: 10, 26, 32 or 58 hex digits */
    public static boolean isHexWepKey(String key)
    {
        if (key == null)
        {
            return false;
        }
        int len = key.length();
        // Length is checked before isHex: a 13-character key fails at once, while a 26-character
        // key must also be all hex.
        return (len == 10 || len == 26 || len == 32 || len == 58) && isHex(key);
    }
}
