/*
 * Keeps the set of SSIDs on which a captive-portal login succeeded, both in memory and in a text
 * file, and marks access points on those networks. Create builds the map and loads the file. The
 * two login callbacks add or remove an SSID and rewrite the file only when the set actually
 * changed. RestoreData only reads the map. The file holds a version line followed by one SSID per
 * line, written with toString and read back with Ssid.FromString.
 */
package cache;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.io.IOException;
import java.util.Map;

/**
 * <p>Implements a local cache for SSIDs.</p>
 */
public class WfSsidCache
{
	/**
	 * Written as the first line by Sync; Load reads past it without using its value.
	 */
	private static final String CURRENT_VERSION = "1";
	private static final String module = "SsidCache";

	/**
	 * Only the keys matter: membership is tested with containsKey, and Sync writes only the keys,
	 * so the item values are never read here.
	 */
	private Map<Ssid, WfSsidCacheItem> mSsids;
	private String                     mFilename;

	/**
	 * Load errors are caught inside Construct, so a missing or unreadable file gives an empty or
	 * partly filled cache rather than an exception.
	 */
	public static WfSsidCache Create(final String dir) throws WfException
	{
		final WfSsidCache ssidCache = new WfSsidCache();
		ssidCache.Construct(dir);
		return ssidCache;
	}

	public void OnCaptiveSuccessfulLogin(final Ssid ssid)
	{
		final boolean success;
		// A known SSID changes nothing, so the file is not rewritten.
		if (mSsids.containsKey(ssid))
		{
			success = false;
		}
		else
		{
			WfLog.Debug(module, "Adding to captive successful login: " + S(ssid));
			// The key stored is a new Ssid built from the argument, not the caller's instance.
			final Ssid copy = new Ssid(ssid);
			PutInHash(copy);
			success = true;
		}
		if (success)
		{
			Sync();
		}
	}

	public void OnCaptiveLoginFailure(final Ssid ssid)
	{
		final boolean success;
		// An unknown SSID has nothing to remove, so no write happens.
		if (!mSsids.containsKey(ssid))
		{
			success = false;
		}
		else
		{
			WfLog.Debug(module, "Removing from captive successful login: " + S(ssid));
			RemoveFromHash(ssid);
			success = true;
		}
		if (success)
		{
			Sync();
		}
	}

	/**
	 * <p>
	 * Restores per-SSID data.
	 * </p>
	 * <p>
	 * Currently sets whether the AP SSID was logged in successfully in captive before.
	 * </p>
	 */
	public void RestoreData(final MutableAccessPointItf ap)
	{
		// Only captive access points are checked; a non-captive one is never flagged, even if its
		// SSID is cached.
		if (ap.IsCaptive())
		{
			final Ssid ssid = ap.GetSsid();
			if (mSsids.containsKey(ssid))
			{
				WfLog.Debug(module, "Setting logged in before: " + S(ssid));
				ap.SetSuccessfullyLoggedInBefore();
			}
		}
	}

	private WfSsidCache()
	{
	}

	private void Construct(final String dir) throws WfException
	{
		mSsids = BaseUtilExt.createMap();
		mFilename = WeFiFileUtils.NormalizeDir(dir) + "ssid_cache.txt";
		boolean success = false;
		try
		{
			Load();
			success = true;
		}
		catch (Throwable e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load SSID cache", e, "");
		}
		if (success)
		{
			WfLog.Debug(module, "Loaded SSID cache");
		}
	}

	private void Sync()
	{
		final FileMgrItf mgr = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileWriter writer = null;
		try
		{
			mgr.Open();
			writer = WfTextFileWriter.Create(mgr);
			// The whole content is produced on each call: the version line, then every key in map
			// iteration order.
			writer.Replace(mFilename);
			writer.WriteLine(CURRENT_VERSION);
			final WfHashMapIterator<Ssid, WfSsidCacheItem> iterator =
					new WfHashMapIterator<Ssid, WfSsidCacheItem>(mSsids);

			while (iterator.hasNext())
			{
				final Map.Entry<Ssid, WfSsidCacheItem> entry = iterator.next();
				final Ssid ssid = entry.getKey();
				final String line = ssid.toString();
				writer.WriteLine(line);
			}
		}
		catch (Throwable e)
		{
			// Failures are logged and reported, not thrown, so the in-memory change stands even
			// when the disk write fails.
			WfLog.Err(module, "Failed to sync SSID cache: " + e.toString());
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to sync SSID cache", e, "");
		}
		finally
		{
			// Runs on every path and closes the writer before its manager.
			Close(mgr, writer);
		}
	}

	private void Load() throws IOException
	{
		final FileMgrItf mgr = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileReader reader = null;
		try
		{
			mgr.Open();
			// A missing file leaves the cache empty without any error.
			if (mgr.FileExists(mFilename))
			{
				reader = WfTextFileReader.Create(mgr);
				reader.Open(mFilename);
				// The first line holds the file version
				String line = reader.ReadLine();
				// An empty file, with no version line, also leaves the cache empty.
				if (line != null)
				{
					line = reader.ReadLine();
					while (line != null)
					{
						// Duplicate lines collapse into one key, because PutInHash replaces the
						// existing entry.
						final Ssid ssid = Ssid.FromString(line);
						PutInHash(ssid);
						line = reader.ReadLine();
					}
				}
			}
		}
		finally
		{
			Close(mgr, reader);
		}
	}

	private void PutInHash(final Ssid ssid)
	{
		final WfSsidCacheItem item = WfSsidCacheItem.Create();
		mSsids.put(ssid, item);
	}

	private void RemoveFromHash(final Ssid ssid)
	{
		mSsids.remove(ssid);
	}

	/**
	 * These Close overloads swallow the stream's IOException so they can be called from finally
	 * blocks, and they always close the manager afterwards.
	 */
	private static void Close(final FileMgrItf mgr, final WfTextFileWriter tw)
	{
		if (tw != null)
		{
			try
			{
				tw.Close();
			}
			catch (IOException e)
			{
				// Ignore
			}
		}
		Close(mgr);
	}

	private static void Close(final FileMgrItf mgr, final WfTextFileReader tr)
	{
		if (tr != null)
		{
			try
			{
				tr.Close();
			}
			catch (IOException e)
			{
				// Ignore
			}
		}
		Close(mgr);
	}

	private static void Close(final FileMgrItf mgr)
	{
		if (mgr != null)
		{
			mgr.Close();
		}
	}

	/**
	 * Gives a printable value for logging even when the SSID is null.
	 */
	private static String S(final Ssid ssid)
	{
		return ssid == null ? WfStringUtils.NullString() : ssid.toString();
	}
}
