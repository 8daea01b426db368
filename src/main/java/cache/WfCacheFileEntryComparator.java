package cache;

import java.util.Comparator;

//
// Compare two entries in the cache file list (newer files first)
//
public class WfCacheFileEntryComparator implements Comparator<WfCacheFileEntry>
{

    public static WfCacheFileEntryComparator Create ()
    {
        WfCacheFileEntryComparator t = new WfCacheFileEntryComparator();
        return t;
    }




    /**
     * Order: entries to keep first, then newest timestamp first. Returns 0 only when both the keep
     * flag and the timestamp are equal.
     */
    @Override
    public int compare ( WfCacheFileEntry aLhs , WfCacheFileEntry aRhs )
    {
        // Entries to keep come first
        if ( aLhs.ShouldKeep () ) {
            if ( aRhs.ShouldKeep () ) {
                // Both have the same "keepness" value
            }
            else
                return -1;      // LHS-keep comes first
        }
        else {      // LHS doesn't need keeping
            if ( aRhs.ShouldKeep () ) {
                return 1;       // RHS-keep comes first
            }
            else {
                // Both don't need keeping
            }
        }

        // Positive when the RHS is newer. Example: LHS 2000 and RHS 1000 give -1000, so this
        // returns -1 and the newer LHS sorts first.
        final long  timestamp   = aRhs.GetTimestampOnFileSystem () - aLhs.GetTimestampOnFileSystem ();
        if ( timestamp < 0 )
            return -1;
        else if ( timestamp > 0 )
            return 1;
        else    // Same time
            return 0;
    }




    private WfCacheFileEntryComparator ()
    {
    }

}
