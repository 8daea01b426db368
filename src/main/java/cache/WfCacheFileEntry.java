package cache;

// One entry in a local comm-cache file list
//
public class WfCacheFileEntry
// Creation
{
    /**
     * Values are fixed at creation. A timestamp of 0 means the modification time could not be
     * read. Entries to keep sort before all others.
     */
    public static WfCacheFileEntry Create ( String aFullPath , long aTimestamp , boolean aShouldKeep )
    {
        WfCacheFileEntry el = new WfCacheFileEntry ( aFullPath, aTimestamp, aShouldKeep );
        return el;
    }

    private WfCacheFileEntry ( String aFullPath , long aTimestamp , boolean aShouldKeep )
    {
        mFullPath = aFullPath;
        mTimestampOnFileSystem = aTimestamp;
        mShouldKeep = aShouldKeep;
    }

    // Operations
    public String GetFullPath ()
    {
        return mFullPath;
    }

    public long GetTimestampOnFileSystem ()
    {
        return mTimestampOnFileSystem;
    }

    public boolean ShouldKeep ()
    {
        return mShouldKeep;
    }

    // Attributes
    private String  mFullPath;
    private long    mTimestampOnFileSystem; // Timestamp for file in local file system.
    private boolean mShouldKeep;            // true if file should be kept no matter what.
}
