package cache.qual.param;

/**
 * A name and a range of integer values as loaded from one of the cache files
 */
public class QRangeBase
{
    /**
     * No check keeps min <= max. Both are stored exactly as given and default to 0.
     */
    public int min;
    public int max;

    QRangeBase()
    {
        min = 0;
        max = 0;
    }

    QRangeBase(int _min, int _max)
    {
        min = _min;
        max = _max;
    }

    void BaseCopy(final QRangeBase other)
    {
        min = other.min;
        max = other.max;
    }
}
