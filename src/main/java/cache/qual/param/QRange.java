package cache.qual.param;

/**
 * A name and a range of integer values as loaded from one of the cache files
 */
public class QRange<T> extends QRangeBase
{
    public QRange()
    {
    }

    public QRange(int _min, int _max)
    {
        super(_min, _max);
    }

    /**
     * Copies only min and max. T carries no data.
     */
    public QRange(QRange<T> other)
    {
        Copy(other);
    }

    private void Copy(final QRange<T> other)
    {
        BaseCopy(other);
    }
}
