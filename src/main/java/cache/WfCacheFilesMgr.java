package cache;

import cache.type.TCacheLoadMode;

import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import wefi.cl.ReqPartition;

//
// Base class for managers of comm-cache files: loads the files from a folder
// and trims the local cache
//
public abstract class WfCacheFilesMgr implements WfCacheFilesMgrItf
// Creation
{
    /**
     * mFiles stays null until Construct runs. Construct must be called before Close, GetFiles or
     * any load.
     */
    WfCacheFilesMgr(int aMaxFiles , WfCacheFileMgrObserverItf aObserver)
    {
        mMaxFiles = aMaxFiles;
        mObserver = aObserver;
    }

    void Construct() throws WfException
    {
        mFiles = new ArrayList<WfCacheFileItf> ();
    }

    // Operations
    // Implement the full "abstract" part of the cache load completely locally and synchronously (= in the thread calling this method)
    protected void LoadSynchronously()
    {
        // Files are marked for removal while loading and deleted from disk only afterwards. By
        // then each marked file has been closed.
        LoadFiles();
        DeleteUnwantedFiles();

        // After this, NumCandidates returns 0.
        mCandidates = null;                 // We no longer need this memory - free it now
    }


    /**
     * Reloads the file list from the file system
     * @PostCondition: aFilesToKeep may be shared between the mgrs and should be left untouched.
     */
    public TCacheLoadMode ReloadAndOpen(FileMgrItf fileMgr, final String aDir, Map<String, String> aFilesToKeep) throws WfException
    {
        // Must be set before LoadFromDir, which uses it to list and time the folder.
        mFileMgr = fileMgr;                                // Initialize for the run
        TCacheLoadMode lm = LoadFromDir ( aDir, aFilesToKeep );
        return lm;
    }


    /**
     * Close the loaded files
     */
    public void Close()
    {
        // Covers only good files. Error files were already closed when they were loaded.
        final int   nfiles = mFiles.size ();
        for ( int i1 = 0 ; i1 < nfiles ; ++i1 )
        {
            WfCacheFileItf l = mFiles.get ( i1 );
            l.Close ();
        }
    }


    public void BuildServerRequest ( ArrayList<ReqPartition> aServerRequest )
    {
        WfLog.Debug ( mModule, new StringBuilder ( PrefixForDebug () ).append ( ": " ).append ( SafeSize ( mFiles ) )
                .append ( " good files, " ).append ( SafeSize ( mErrorFiles ) ).append ( " bad files" ) );

        // Good files are listed first, then error files. Error files are sent with timestamp 0 and
        // error flag 1.
        AddFilesToServerRequest ( aServerRequest, mFiles );
        AddFilesToServerRequest ( aServerRequest, mErrorFiles );
    }

    @Override
    public int MaxFiles()
    {
        return mMaxFiles;
    }

    /**
     * Get the loaded files
     */
    public ArrayList<WfCacheFileItf> GetFiles()
    {
        return mFiles;
    }

    public void GetCacheItemsDebug (ArrayList<WfCacheFileItf> aRetList)
    {
        AddFilesFromListForDebug (aRetList, mFiles );
        AddFilesFromListForDebug (aRetList, mErrorFiles );
    }

    public long NewestFileTimestamp()
    {
        return mNewestFileTimestamp;
    }

    public boolean ContainsFileWithNoErr(final String aFullPath)
    {
        // NOTE: We could simply check if a file has timestamp !=0. However, searching the list of files is not much slower and is memory-neutral.
        if ( !CaresAboutFile ( WeFiComCacheUtils.GetRelativeName ( aFullPath ) ) ) {
            // These file type are not maintained in this file manager
            return false;
        }

        ArrayList<WfCacheFileItf>   mgrFiles        = GetFiles ();
        int                         nMgrFils        = mgrFiles.size ();

        for ( int i1 = 0 ; i1 < nMgrFils ; ++i1 )
        {
            WfCacheFileItf li = (WfCacheFileItf) mgrFiles.get ( i1 );

            // Must not have error, otherwise we need to download again
            if ( li.GetFullPath ().equals ( aFullPath ) && !li.HasError () ) {
                return true;
            }
        }
        return false;   // File not found
    }

    protected WfCacheFileMgrObserverItf GetObserver ()
    {
        return mObserver;
    }


    private static void AddFilesFromListForDebug (ArrayList<WfCacheFileItf> aRetList, final ArrayList<WfCacheFileItf> aList)
    {
        int     nFiles  = (aList == null) ? 0 : aList.size ();

        for ( int i1 = 0 ; i1 < nFiles ; ++i1 )
        {
            WfCacheFileItf   fil = (WfCacheFileItf) aList.get ( i1 );
            aRetList.add ( fil );
        }
    }


    protected int NumCandidates()
    {
        if ( mCandidates == null ) {
            return 0;
        }
        return mCandidates.size ();
    }


    private void AddFilesToServerRequest ( ArrayList<ReqPartition> aServerRequest, ArrayList<WfCacheFileItf> aFiles )
    {
        int     nFiles  = (aFiles == null) ? 0 : aFiles.size ();

        for ( int i1 = 0 ; i1 < nFiles ; ++i1 )
        {
            WfCacheFileItf   fil = (WfCacheFileItf) aFiles.get ( i1 );
            AddOneFileToServerRequest ( aServerRequest, fil );
        }
    }


    private static void AddOneFileToServerRequest ( ArrayList<ReqPartition> aServerRequest, WfCacheFileItf aFile )
    {
        String          pidName     = aFile.GetRelativeName ();
        long            timestamp   = aFile.GetServerTimeStamp ();
        int             errIndication;

        if ( aFile.HasError () ) {
            timestamp = 0L;
            errIndication = 1;
        }
        else {
            errIndication = 0;
        }

        ReqPartition    rp = CreateReqPartition ( pidName, timestamp, errIndication );
        aServerRequest.add ( rp );
    }


    private static ReqPartition CreateReqPartition ( String aPidName, long aTimestamp, int aErrIndication )
    {
        ReqPartition    ret = new ReqPartition ();

        ret.setPidName ( aPidName );
        ret.setTimeStamp ( aTimestamp );
        ret.setErrIndication ( aErrIndication );   // 1: has error, 0: no error
        return ret;
    }


    private TCacheLoadMode LoadFromDir(final String aDir, Map<String, String> aKeepFiles) throws WfException
    {
        WfLog.Debug(mModule, new StringBuilder("Searching for ").append(PrefixForDebug()).append(" files in : ").append(aDir));
        // Closes and drops the previous load. mNewestFileTimestamp is not reset, so it keeps the
        // maximum across reloads.
        ClearFileList();
        try
        {
            LoadCandidateList(aDir, aKeepFiles);
        }
        catch(IOException e)
        {
            // Only the message text of the IOException is carried over.
            throw new WfException(e.toString());
        }
        TCacheLoadMode r = StartLoading();
        return r;
    }

    /**
     * Load the candidates from disk, creating corresponding files.
     */
    private void LoadFiles()
    {
        LoadAllCandidates();

        // Invalid files are removed before the count limit is applied, so the limit counts valid
        // files only.
        MarkInvalidFilesForDeletion();

        // Security for devices with too many bundles
        MarkExcessFilesForDeletion();
    }

    /**
     * Create the files from the mCandidates list
     * Append each created file to the mFiles list
     */
    private void LoadAllCandidates()
    {
        int     nfiles  = mCandidates.size ();
        for ( int i1 = 0 ; i1 < nfiles ; ++i1 )
        {
            WfCacheFileEntry entry = (WfCacheFileEntry) mCandidates.get ( i1 );
            String  fullPath    = entry.GetFullPath ();
            WfCacheFileItf file = null;
            try
            {
                // Catches any Throwable, including Errors. A file that fails to open is deleted
                // from disk later.
                file = CreateAndOpenFile ( mFileMgr, i1, fullPath );
                WfLog.Info(mModule, new StringBuilder("Loaded \"").append(file.GetRelativeName ()).append("\""));
            }
            catch(Throwable e)
            {
                e.printStackTrace();
                WfLog.Warn(mModule, new StringBuilder("Failed to load \"").append(fullPath).append("\": ").append(e.toString()));
                WfLog.CreateCrashReport ( TCrashReportType.CRT_EXCEPTION, "Failed to load a community cache file", e, fullPath );
                file = null;
            }

            if(file == null)
                MarkFilenameForDeletion(fullPath);
            else
            {
                if(file.HasError())
                {
                    WfLog.Warn(mModule, new StringBuilder("File has error: ").append(fullPath));
                    // The file is closed and deleted from disk, but its object stays in
                    // mErrorFiles so it is still reported in the server request.
                    file.Close ();
                    AddToErrorFiles(file);
                    MarkFilenameForDeletion(fullPath);
                }
                else
                {
                    // Flag files that were requested to be kept
                    if ( entry.ShouldKeep () ) {
                        file.SetKeepFlag ( true );
                    }
                    AddToCacheFiles(file);
                }
            }
        }
    }

    private void MarkInvalidFilesForDeletion()
    {
        // Remove files which are not valid; a removed file's index is taken by the next file, so the index only advances on valid files
        for (int i1 = 0; i1 < mFiles.size (); )
        {
            WfCacheFileItf file = mFiles.get(i1);
            boolean v = PostLoadValidity(file,  i1);
            if(v)
                ++i1;
            else
            {
                WfLog.Info(mModule, new StringBuilder("File ").append(file.GetRelativeName ())
                        .append(" is not (or no longer) valid. Removing it."));
                MarkForDeletion(file, i1);
            }
        }
    }

    private void MarkExcessFilesForDeletion()
    {
        // Remove extra files (security)
        int numfiles = mFiles.size();
        // Depends on mFiles following the sorted candidate order, so the lowest-priority files are
        // at the end. Walking from the end means removals do not shift unvisited indices. Example:
        // with 7 files and max 5, indices 6 and 5 are removed.
        for(int i1=numfiles-1; i1 >= mMaxFiles; i1--)
        {
            WfCacheFileItf file = mFiles.get(i1);
            WfLog.Info(mModule, new StringBuilder("File ").append(file.GetRelativeName ())
                    .append(" removed, because there are newer files"));
            MarkForDeletion(file, i1);
        }
    }
    private void MarkForDeletion(WfCacheFileItf aFile, int aIndex)
    {
        final String fullPath = aFile.GetFullPath();
        // The file is closed before it is removed from the list and queued for deletion on disk.
        aFile.Close();
        mFiles.remove(aIndex);
        MarkFilenameForDeletion(fullPath);
    }

    /**
     * Store this filename as one which needs to be deleted later
     */
    private void MarkFilenameForDeletion ( final String aFullPath )
    {
        if ( mRemovalList == null ) {
            mRemovalList = NewStringList ();
        }
        // Duplicates are not filtered, so a path may be queued more than once.
        mRemovalList.add ( aFullPath );
    }



    /**
     * Load the list of files from the filesystem
     */
    private void LoadCandidateList(final String aDir, Map<String, String> aKeepFiles) throws IOException
    {
        mCandidates = new ArrayList<WfCacheFileEntry> (0);

        ArrayList<DirEntryElement> m = mFileMgr.EnumFolderContents(aDir, TDirEntryFilter.FILES_ONLY);
        int nFiles = m.size();
        for(int i = 0; i < nFiles; i++)
        {
            DirEntryElement e = m.get(i);
            String s = e.GetName();
            if(CaresAboutFile(s))
                InsertCandidate(aDir, s, aKeepFiles);
        }
        WfCacheFileEntryComparator    comp = WfCacheFileEntryComparator.Create ();
        // This sort sets the order that LoadAllCandidates keeps in mFiles and that excess trimming
        // relies on.
        Collections.sort ( mCandidates, comp );
    }

    /**
     * Create a candidate entry for the file and add it to the candidates list
     */
    private void InsertCandidate(final String aDir, final String aPidName, Map<String, String> aKeepFiles)
    {
        WfLog.Info(mModule, new StringBuilder("Adding ").append(PrefixForDebug()).append(" file candidate: ").append(aPidName));
        // aDir is joined directly, so it must end with a separator. Example: "/data/cache/" +
        // "PE_1.PID".
        final String    fullPath    = aDir + aPidName;
        boolean         shouldKeep  = ExistsInMap ( aKeepFiles, aPidName );
        // Gives 0 if the time cannot be read, so such files sort last within their keep group.
        long timestamp = FileTimestamp(fullPath);
        if ( timestamp > mNewestFileTimestamp ) {
            // Remember the most recent timestamp we found among the files
            mNewestFileTimestamp = timestamp;
        }
        WfCacheFileEntry  e = WfCacheFileEntry.Create ( fullPath, timestamp, shouldKeep );

        mCandidates.add ( e );


    }

    private long FileTimestamp(final String aFullPath)
    {

        long time;
        try
        {
            time = mFileMgr.GetLastModificationTimeInMillisSince1970UTC(aFullPath);
        }
        catch (IOException e)
        {
            // An unreadable time is treated as 0 rather than failing the load.
            time = 0;
        }
        return time;
    }

    public static boolean ExistsInMap ( Map<String, String> aKeepFiles, final String aPidName )
    {
        // A null map means no file is flagged to keep.
        if ( aKeepFiles == null )
            return false;
        boolean     ex = aKeepFiles.containsKey ( aPidName );
        return ex;
    }

    static private ArrayList<String>  NewStringList ()
    {
        return new ArrayList<String> ();
    }




    private void AddToCacheFiles(WfCacheFileItf aFile)
    {
        mFiles.add(aFile);
    }

    private void AddToErrorFiles(WfCacheFileItf aFile)
    {
        if(mErrorFiles == null)
            mErrorFiles = new ArrayList<WfCacheFileItf> ();
        mErrorFiles.add(aFile);
    }

    /**
     * Delete all files on the removal list.
     * Do not throw exception if failed
     */
    private void DeleteUnwantedFiles()
    {
        if ( mRemovalList == null )
            return;

        // Deletion failures are only logged. The list is dropped anyway, so a failed path is tried
        // again only if a later load marks it again.
        for ( int i1 = mRemovalList.size () - 1 ; i1 >= 0 ; --i1 )
        {
            String  fullPath = (String) mRemovalList.get ( i1 );
            WfLog.Debug(mModule, new StringBuilder("Deleting comm cache file: ").append(fullPath));
            DeleteFileNoThrow(mFileMgr, fullPath);
        }
        mRemovalList = null;                                    // This list is no longer in use
    }

    private void DeleteFileNoThrow(FileMgrItf aFs, final String aFullPath)
    {
        try
        {
            aFs.DeleteFile(aFullPath);
        }
        catch(IOException e)
        {
            WfLog.Warn(mModule, new StringBuilder("Failed to delete \"").append(aFullPath).append("\": ").append(e.toString()));
        }
    }

    private void ClearFileList()
    {
        Close ();     // First close all files
        mFiles.clear();     // Then empty the list
        if(mErrorFiles != null)
        {
            mErrorFiles.clear();
            mErrorFiles = null;
        }
    }

    private static int SafeSize(final ArrayList<WfCacheFileItf> aListOrNull)
    {
        return aListOrNull == null ? 0 : aListOrNull.size();
    }



    // Attributes
    private FileMgrItf                          mFileMgr;          // Replaced at each load request
    private ArrayList<WfCacheFileItf>           mFiles;         // Files cached on device
    private ArrayList<WfCacheFileItf>           mErrorFiles;    // Files cached on device with error
    private ArrayList<WfCacheFileEntry> mCandidates;    // Filenames for all cached files
    private ArrayList<String>                   mRemovalList;   // Names of files to be removed
    private int                                 mMaxFiles;      // Max number of files to hold for the given PID type
    private WfCacheFileMgrObserverItf           mObserver;      // Notify events to this observer
    private long                                mNewestFileTimestamp;

    private static final String                 mModule = "CommCache";
}
