package cache.qual.param;

/**
 * A name and a value as loaded from one of those cache files
 */
public class QFloat<T>
{
    /**
     * T appears nowhere in the class. The value is 0 by default.
     */
    public float value;

    public QFloat()
    {
        value = 0.0f;
    }

    public QFloat(float val)
    {
        value = val;
    }
}
