package cache;

import cache.type.TCacheLoadMode;

import com.bratenor.file.FileMgrItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

//
// An interface for a manager of comm-cache files of a given type
//
public interface WfCacheFilesMgrItf extends WfUnknownItf
{
    /**
     * @return true if the given relative file name is handled by this manager
     */
    public abstract boolean CaresAboutFile ( final String aRelname );

    /**
     * Open the specified file and return a file object of the type handled by this manager
     * @throws WfException
     */
    public abstract WfCacheFileItf CreateAndOpenFile(FileMgrItf aFileMgr, int aIndex, final String aFullPath) throws WfException;

    /**
     * After sorting, loaded valid files beyond this count are deleted. Keep files are included if
     * they exceed it.
     */
    public abstract int MaxFiles();

    /**
     * @return true if the loaded file at the given index is still valid
     */
    public abstract boolean PostLoadValidity ( WfCacheFileItf aFile, int aIndex );

    /**
     * Used as a label in this manager's log messages.
     */
    public abstract String PrefixForDebug();

    /**
     * Start loading the candidate files
     * @throws WfException
     */
    public abstract TCacheLoadMode StartLoading() throws WfException;

}
