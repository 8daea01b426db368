/*
 * A process-wide singleton that remembers where the find-wifi manager keeps its provider file and
 * reads every place from that file on request. The path is set by the manager on reload or upgrade
 * and read under the instance lock. The file itself is read outside the lock on each GetRecords
 * call and nothing is cached, so results always follow the current copy.
 */
package cache.findwifi;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;

/**
 * The Wi-Fi places of the find-wifi provider file (the operator's own hotspots, shipped with the
 * application and updated from the server), offered as predefined Wi-Fi favorites.
 */
public class WfPredefinedFavorites
{
	private static final String module = "FindWifi";
	private static final WfPredefinedFavorites mInstance = new WfPredefinedFavorites();

	private String mProviderFile;

	public static WfPredefinedFavorites GetInstance()
	{
		return mInstance;
	}

	/**
	 * All the places of the provider file; empty when there is none yet.
	 */
	public ArrayList<WfWifiPlaceRecord> GetRecords()
	{
		final String path;
		synchronized (this)
		{
			path = mProviderFile;
		}
		ArrayList<WfWifiPlaceRecord> records = new ArrayList<WfWifiPlaceRecord>();
		// With no path yet or no file, the result is an empty list, never null.
		if (path == null || !FileExists(path))
			return records;
		try
		{
			records = WfFindWifiFileReader.CreateSimpleReader(path).SearchRecords(null);
		}
		catch (Exception e)
		{
			// A read failure is only logged, and the list is returned as it stood before the read.
			WfLog.Warn(module, "Failed to read predefined favorites from " + path + ": " + e.toString());
		}
		return records;
	}

	/** Where the find-wifi manager keeps its copy of the provider file */
	void SetProviderFile(final String fullPath)
	{
		synchronized (this)
		{
			mProviderFile = fullPath;
		}
	}

	private static boolean FileExists(final String path)
	{
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		try
		{
			fileMgr.Open();
			return fileMgr.FileExists(path);
		}
		catch (Exception e)
		{
			// Any failure while checking counts as the file not existing.
			return false;
		}
		finally
		{
			fileMgr.Close();
		}
	}

	private WfPredefinedFavorites()
	{
	}
}
