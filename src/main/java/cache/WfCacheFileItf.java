/*
 * The common contract for a loaded community cache file. Managers compare files by server time
 * stamp, identify them by pid and relative name, and mark bad files through the error flag instead
 * of discarding them. Every loaded file is closed by whoever loaded it.
 */
package cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * One loaded community cache file.
 */
public interface WfCacheFileItf extends WfUnknownItf
{
	void Open(FileMgrItf fileMgr) throws WfException;

	void Close();

	String GetFullPath();

	/** The file name without its folder */
	String GetRelativeName();

	long GetModificationTimeOnLocalFileSystem();

	/** The id (pid) of the file, 0 for file types that have none */
	int GetFileId();

	/** The time stamp the server gave the file */
	long GetServerTimeStamp();

	/** True when the server asked to keep the file */
	boolean GetKeepFlag();

	void SetKeepFlag(boolean keep);

	boolean HasError();

	void SetError(boolean error);
}
