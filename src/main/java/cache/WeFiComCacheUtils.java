package cache;

import cache.type.TPidFileType;

import com.bratenor.util.lang.lang.WfStringUtils;

import java.util.ArrayList;

/**
 * Maps comm-cache file names to PID file types. A name's type comes from the text before its first
 * '_', looked up in a table that is built on first use.
 */
public class WeFiComCacheUtils
{



    /**
     * Extension used for files still being downloaded. PickTemporaryName adds it,
     * RestoreOriginalFileName removes it, and GetPidType reports such files as unknown.
     */
    static private final String mTmpExt  = "tmp";



    /**
     * Returns PFT_UNKNOWN for ".tmp" names, for names without '_', and for prefixes not in the
     * table. Example: "/data/QE13_4321.PID" gives the prefix "QE13", so the type is
     * PFT_QUALITY_ENCRYPTED.
     */
    public static TPidFileType GetPidType ( final String aFullPath )
    {
        // This code can be called with either a full path name or a relative name. In the former case we must first get only the relative filename
        // since only file names have prefix (see below). In the latter case, calling GetRelativeName has no effet.
        String           relname = GetRelativeName ( aFullPath );

        final String     sfx     = GetPidFileSuffix ( aFullPath );  // sfx is "tmp" if the file is a temp file in the process of download
        TPidFileType    ret     = TPidFileType.PFT_UNKNOWN;

        // The check ignores case, so ".TMP" also counts as a temporary file.
        if ( sfx.equalsIgnoreCase ( mTmpExt ) ) {
            // File is temporary partition file so we don't know its type yet
            return ret;
        }

        // Get the PID file type from the relative name
        String              pfxRelName = GetPidFilePrefix ( relname );
        ret = GetPrefixType ( pfxRelName );
        return ret;
    }

    public static TPidFileType GetPrefixType ( final String aPrefix )
    {
        TPidFileType    ret     = TPidFileType.PFT_UNKNOWN;
        WfPidFileData    el      = GetPidDataByPrefix ( aPrefix );

        if ( el != null ) {
            ret = el.GetType ();
        }
        return ret;
    }

    /**
     * Returns "?" when the type has no entry in the table.
     */
    public static String GetPrefix ( TPidFileType aType )
    {
        String           ret     = "?";
        WfPidFileData    el      = GetPidDataByType ( aType );

        if ( el != null ) {
            ret = el.GetPrefix ();
        }
        return ret;
    }

    /**
     * Example: "/d/PE_1.PID" becomes "/d/PE_1.PID.tmp".
     */
    public static String PickTemporaryName ( final String aFullPath )
    {
        StringBuilder   rwfull  = new StringBuilder ( aFullPath );

        rwfull.append ( '.' );
        rwfull.append ( mTmpExt );
        return rwfull.toString ();
    }

    public static String RestoreOriginalFileName ( final String aTempPartitionFile )
    {
        final String        sfx     = GetPidFileSuffix ( aTempPartitionFile );  // Full path
        String              origFn  = aTempPartitionFile;

        if ( !sfx.equalsIgnoreCase ( mTmpExt ) ) {
            // File is already the original partition file so it doesn't have the .tmp extension
            return origFn;
        }
        // Drops the '.' plus "tmp", which is 4 characters. Example: "PE_1.PID.tmp" (12 characters)
        // becomes "PE_1.PID".
        int             tmpsfxLen = 1 + mTmpExt.length ();
        origFn = aTempPartitionFile.substring ( 0, aTempPartitionFile.length () - tmpsfxLen );
        return origFn;
    }

    public static String GetRelativeName ( final String aFullPath )
    {
        // '/' takes precedence. '\\' is searched only when the name has no '/' at all.
        int             i       = aFullPath.lastIndexOf ( '/' );        // In Android and Linux files may be full or relative but would be probably saved in a full folder path
        String          ret;

        if ( i == -1 ) {
            // Doesn't look like a full path so may be relative or no path at all. Try windows-style seperator
            i = aFullPath.lastIndexOf ( '\\' );
            if ( i == -1 ) {
                // No full path, it's just a filename probably
                ret = aFullPath;
            }
            else    // Windows-style full path (has at least a single \)
                ret = aFullPath.substring ( i + 1 );
        }
        else    // Probably a Linux or Android path
            ret = aFullPath.substring ( i + 1 );
        return ret;
    }

    /**
     * Returns the text between the first '_' and the first '.' of the whole string. Example:
     * "FW_123.dat" gives "123". With no '_', the result starts at index 0. The first '.' must come
     * after the first '_'.
     */
    public static String GetPidFromFwFile(final String aFullPath)
    {
        int i0 = aFullPath.indexOf( "_");
        int i1 = aFullPath.indexOf( ".");
        String s = WfStringUtils.NullString();
        if (i1 != -1)
            s = aFullPath.substring(i0+1, i1);
        else
            s = aFullPath.substring(i0+1);
        return s;
    }

    /**
     * Returns "" when there is no '_'. No table entry has that prefix, so the type becomes
     * unknown.
     */
    private static String GetPidFilePrefix ( final String aRelativeName )
    {
        // Verify the filename has the expected prefix format (e.g. PE_1234.PID   or  QE13_4321.PID)
        int         pos = aRelativeName.indexOf ( '_' );
        String      ret;

        if ( pos < 0 ) {
            // Doesn't look like a valid partition filename (since there's no prefix)
            return "";
        }
        ret = aRelativeName.substring ( 0, pos );
        return ret;
    }

    /**
     * Uses the last '.', so "PE_1.PID.tmp" gives "tmp". Returns "" when there is no '.'.
     */
    private static String GetPidFileSuffix ( final String aFullPath )
    {
        // Get the file's suffix, i.e. the extension following the '.' character
        // NOTE: We assume there are no path components that include a '.' - this is usually true for file names
        int         i   = aFullPath.lastIndexOf ( '.' );
        String      s;

        if ( i < 0 )
            return "";
        final int   start   = i + 1;
        final int   end     = aFullPath.length ();

        s = aFullPath.substring ( start, end );
        return s;
    }

    // Return an element from the PID Data table corresponding to the given PID file type
    private static WfPidFileData GetPidDataByType (  TPidFileType aType )
    {
        InitPidFileData ();             // Make sure the table is initialized

        final int   sz  = mPidFileDataList.size ();

        for ( int i1 = 0 ; i1 < sz ; i1++ )
        {
            WfPidFileData   curr = (WfPidFileData) mPidFileDataList.get ( i1 );

            if ( curr.GetType () == aType )
                return curr;
        }
        return null;
    }

    // Return an element from the PID Data table corresponding to the given PID file prefix
    private static WfPidFileData GetPidDataByPrefix ( final String aPrefix )
    {
        InitPidFileData ();             // Make sure the table is initialized

        final int   sz  = mPidFileDataList.size ();

        for ( int i1 = 0 ; i1 < sz ; i1++ )
        {
            WfPidFileData   curr = (WfPidFileData) mPidFileDataList.get ( i1 );

            // Exact, case-sensitive match. If prefixes repeat, the first entry in table order
            // wins.
            final int result = aPrefix.compareTo ( curr.GetPrefix () );
            if ( result == 0 )
                return curr;
        }
        return null;
    }

    // Initialize the table of data for all PID file types we'll be handling
    private static void InitPidFileData ()
    {
        // The table is filled only once. Later calls return here and reuse it.
        if ( mPidFileDataList == null ) {
            mPidFileDataList = new ArrayList<WfPidFileData> ();
        }
        else {
            // Table already initialized
            return;
        }


        AddPidFileData ( TPidFileType.PFT_PUBLIC_ENCRYPTED, "PE" );
        AddPidFileData ( TPidFileType.PFT_QUALITY_ENCRYPTED, "QE13" );
        AddPidFileData ( TPidFileType.PFT_PROVISIONING, "PROV" );
        AddPidFileData ( TPidFileType.PFT_OPN, "OPN13" );
        AddPidFileData ( TPidFileType.PFT_FIND_WIFI, "FW" );
        AddPidFileData ( TPidFileType.PFT_OPA, "OPA" );
        AddPidFileData ( TPidFileType.PFT_APP_CATEGORY, "AppCat" );
    }



    private static void AddPidFileData ( TPidFileType aType , final String aPrefix )
    {
        WfPidFileData   pe1 = WfPidFileData.Create ( aType, aPrefix );

        mPidFileDataList.add ( pe1 );
    }



    private static ArrayList<WfPidFileData>     mPidFileDataList;

}
