/*
 * A mutable int box tagged by a parameter type, so QInt<A> and QInt<B> are different types to the
 * compiler.
 */
package cache.qual.param;

/**
 * An integer parameter of a quality cache file. T names the parameter (one of the QParam types)
 * and carries no data.
 */
public class QInt<T>
{
    public int value;

    public QInt()
    {
        value = 0;
    }

    public QInt(int val)
    {
        value = val;
    }
}
