/*
 * Looks up historic quality records by BSSID across the quality cache files and tells which time
 * slice of the day the local time falls in. The WfEncryptedCacheFilesMgr base finds the files
 * through CaresAboutFile and opens each one through CreateAndOpenFile, passing the cipher and key
 * it supplies. Readers with the error flag set are skipped by both queries. Use Create, which runs
 * Construct.
 */
package cache.qual;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;
import cache.WfCacheFileMgrObserverItf;
import cache.WfEncryptedCacheFilesMgr;
import cache.WfTimeSlice;
import cache.type.TPidFileType;

import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfCalendarItf;
import com.bratenor.types.Bssid;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * Manages the quality cache files (QE13_*): the historic Wi-Fi and cell quality of access points
 * per time slice of the day.
 */
public class WfQualityCacheMgr extends WfEncryptedCacheFilesMgr
{
	private static final String mModule = "CommCache";
	private static final int MAX_FILES_DEFAULT = 1;

	public static WfQualityCacheMgr Create(int maxNumFiles, WfCacheFileMgrObserverItf observer) throws WfException
	{
		if (maxNumFiles <= 0)
			maxNumFiles = MAX_FILES_DEFAULT;
		WfQualityCacheMgr mgr = new WfQualityCacheMgr(maxNumFiles, observer);
		mgr.Construct();
		return mgr;
	}

	/**
	 * @return the record of the BSSID from the first file that has one, or null (also while the
	 * files are being reloaded)
	 */
	public WfQualityCacheRecord GetFromCache(final Bssid bssid)
	{
		// While the base reloads, no file is read and every lookup misses.
		if (IsReloading())
			return null;
		ArrayList<WfCacheFileItf> files = GetFiles();
		for (int i = 0; i < files.size(); i++)
		{
			WfQualityCacheFileReader file = WfQualityCacheFileReader.UpCast(files.get(i));
			if (file.HasError())
				continue;
			try
			{
				WfQualityCacheRecord rec = file.GetRecord(bssid);
				if (rec != null)
					return rec;
			}
			catch (WfException e)
			{
				// A failing file is logged and the search moves on to the next one; the reader has
				// already flagged itself, so later calls skip it.
				WfLog.Warn(mModule, "Failed to get quality cache data for " + bssid + ": " + e.toString());
			}
		}
		return null;
	}

	/** Number of time slices the scores of a record are given for */
	public int GetNumTimeSlices()
	{
		return WfQualityCacheRecord.NUM_TIME_SLICES;
	}

	/**
	 * The time slice the local time of day is in, by the slices of the first good file: the last
	 * slice that began at or before now, or the last slice of the day before the first begins.
	 */
	public int GetTimeSliceIndex()
	{
		// Only the first file without an error supplies the slices; the slices of other files are
		// ignored.
		ArrayList<WfTimeSlice> slices = null;
		for (WfCacheFileItf file : GetFiles())
		{
			if (!file.HasError())
			{
				slices = WfQualityCacheFileReader.UpCast(file).GetTimeSlices();
				break;
			}
		}
		// Without a usable file or without slices the index is 0.
		if (slices == null || slices.isEmpty())
			return 0;
		WfCalendarItf now = TimeGlobals.GetFactory().GetCalendar();
		int minutes = now.Hour() * 60 + now.Minute();
		// Starts at the last slice, which covers the time before the first slice of the day
		// begins. Example: with slices at 06:00 and 18:00, 03:00 (180 minutes) is before both and
		// gives 1, 07:00 gives 0 and 19:00 gives 1.
		int index = slices.size() - 1;
		for (int i = 0; i < slices.size(); i++)
		{
			if (slices.get(i).GetBeginMinutesFromMidnight() <= minutes)
				index = i;
		}
		return index;
	}

	@Override
	public boolean CaresAboutFile(final String fileName)
	{
		return WeFiComCacheUtils.GetPidType(fileName) == TPidFileType.PFT_QUALITY_ENCRYPTED;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, final String fullPath) throws WfException
	{
		return WfQualityCacheFileReader.CreateAndOpen(fileMgr, fullPath, GetCipher(index), GetKey());
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index)
	{
		// Every file that loads is accepted; no check is made beyond the header load.
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_QUALITY_ENCRYPTED);
	}

	private WfQualityCacheMgr(int maxNumFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
	}
}
