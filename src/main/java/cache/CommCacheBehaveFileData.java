/*
 * Immutable holder that hands a file's name, file id and server timestamp to behavior-cache code
 * through BehaviorCacheFileDataItf; Create only forwards to the private constructor, and the name
 * it stores is the full path as given.
 */
package cache;

import com.bratenor.behave.BehaviorCacheFileDataItf;

public class CommCacheBehaveFileData implements BehaviorCacheFileDataItf
{
	private final String mName;
	private final int mFileId;
	private final long mServerTimestamp;

	public static CommCacheBehaveFileData Create(final String szFullPath, int fileId, long serverTimestamp)
	{
		return new CommCacheBehaveFileData(szFullPath, fileId, serverTimestamp);
	}

	private CommCacheBehaveFileData(final String szName, int fileId, long serverTimestamp)
	{
		mName = szName;
		mFileId = fileId;
		mServerTimestamp = serverTimestamp;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	@Override
	public int GetFileId()
	{
		return mFileId;
	}

	@Override
	public long GetServerTimestamp()
	{
		return mServerTimestamp;
	}

}
