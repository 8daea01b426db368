/*
 * Exposes one community cache file's name, location, source URL and the outcome of its download.
 */
package cache;

import com.bratenor.net.TWfHttpResult;

/**
 * Describes one community cache file and how it was obtained.
 */
public interface WfCacheFileInfoItf
{
	String GetFileName();

	String GetFilePath();

	String GetUrl();

	TWfHttpResult GetFileDownloadResult();

	boolean WasDownLoadedNow();
}
