/*
 * Five levels, v, d, i, w and e, plus ds and ex as variants. Arguments are varargs, so callers
 * pass message pieces without joining them first, as in LOG.e("WeFiRunnable ", name, " failed").
 */
package com.bratenor.util.base;

/**
 * A log channel. Each method joins its arguments into one message (a Throwable argument adds its
 * stack trace) and prints it at its level when that level is allowed.
 */
public interface LogChannel
{
    void v(Object... args);

    void d(Object... args);

    /** debug, prefixed with the class and method that called it */
    void ds(Object... args);

    void i(Object... args);

    void w(Object... args);

    void e(Object... args);

    /** error with the throwable's stack trace */
    void ex(Throwable t, Object... args);
}
