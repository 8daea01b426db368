/*
 * Keeps community cache files that ship with the application in a built-in folder, and decides
 * when they win over downloaded ones. Upgrade copies a shipped file in only when its server time
 * stamp beats the copy already there. LoadNewest scans the folder through the manager's
 * CaresAboutFile filter, returns the newest valid file and closes every other file it loaded.
 * Newer then picks between that file and the manager's own loaded file. All three read files
 * through a type-specific Loader, so every file type is judged the same way.
 */
package cache;

import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Community cache files that ship with the application. They are copied into a built-in folder
 * beside the downloaded (pid) files, and a manager uses the built-in file while it has no newer
 * downloaded one.
 */
public class WfBuiltInCacheFiles
{
	private static final String mModule = "CommCache";

	/** Loads a file of one type, to read its server time stamp and records */
	public interface Loader
	{
		/**
		 * Callers never check the result for null: they call HasError, GetServerTimeStamp and
		 * Close on it directly, so a failed load must still return an object whose error flag is
		 * set.
		 */
		WfCacheFileItf Load(FileMgrItf fileMgr, final String fullPath) throws WfException;
	}

	/**
	 * Copies newFilePath into builtInDir (which must end with a separator) under its own name,
	 * unless the copy there has the same or a newer server time stamp.
	 */
	public static void Upgrade(final String builtInDir, final String newFilePath, Loader loader) throws WfException
	{
		// A null source means nothing was shipped for this type; it is quietly ignored rather than
		// treated as an error.
		if (newFilePath == null)
			return;
		// The copy keeps the source's own file name, so a second upgrade of the same type
		// overwrites the earlier copy instead of adding a file.
		final String dst = builtInDir + WeFiComCacheUtils.GetRelativeName(newFilePath);
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		try
		{
			// Opened before any file call; the finally block closes it on every path, including
			// the early returns below.
			fileMgr.Open();
			if (!fileMgr.FileExists(newFilePath))
			{
				WfLog.Warn(mModule, "Built-in file to upgrade from does not exist: " + newFilePath);
				return;
			}
			// The source is loaded and checked first, so a corrupt shipped file never replaces a
			// valid built-in one.
			long newTimestamp = ServerTimestamp(fileMgr, newFilePath, loader);
			if (newTimestamp < 0)
			{
				WfLog.Warn(mModule, "Built-in file to upgrade from is not valid: " + newFilePath);
				return;
			}
			// Equal stamps skip the copy, so repeating the upgrade with the same shipped file does
			// nothing (built-in 500, new 500: return). An existing copy that fails to load reports
			// -1, so any valid new file replaces it.
			if (fileMgr.FileExists(dst) && ServerTimestamp(fileMgr, dst, loader) >= newTimestamp)
			{
				WfLog.Info(mModule, "Built-in file " + dst + " is as recent as " + newFilePath);
				return;
			}
			// Creates the folder on the first upgrade; CopyFile needs it to exist.
			fileMgr.MkDir(builtInDir);
			fileMgr.CopyFile(newFilePath, dst);
			WfLog.Info(mModule, "Built-in file upgraded: " + dst);
		}
		catch (IOException e)
		{
			// Only IOException is wrapped here; a WfException from the loader propagates
			// unchanged.
			throw new WfException(e.toString());
		}
		finally
		{
			fileMgr.Close();
		}
	}

	/**
	 * Loads the files of the built-in folder that the manager cares about and returns the valid
	 * one with the newest server time stamp, or null.
	 */
	public static WfCacheFileItf LoadNewest(FileMgrItf fileMgr, final String builtInDir, WfCacheFilesMgrItf mgr, Loader loader)
	{
		// The only loaded file left unclosed; it becomes the result.
		WfCacheFileItf best = null;
		try
		{
			// A missing or unset folder is normal and gives null without a log entry.
			if (builtInDir == null || !fileMgr.FolderExists(builtInDir))
				return null;
			ArrayList<DirEntryElement> entries = fileMgr.EnumFolderContents(builtInDir, TDirEntryFilter.FILES_ONLY);
			for (DirEntryElement e : entries)
			{
				// The folder may hold files of other types, which are skipped without being
				// loaded.
				if (!mgr.CaresAboutFile(e.GetName()))
					continue;
				WfCacheFileItf file = loader.Load(fileMgr, builtInDir + e.GetName());
				// Invalid files are closed at once, so they never compete for newest.
				if (file.HasError())
				{
					WfLog.Warn(mModule, "Built-in file has error: " + file.GetFullPath());
					file.Close();
					continue;
				}
				// Strictly greater, so on equal stamps the file enumerated first stays. Each
				// loser, old best or new file, is closed so that only one file stays held.
				if (best == null || file.GetServerTimeStamp() > best.GetServerTimeStamp())
				{
					if (best != null)
						best.Close();
					best = file;
				}
				else
					file.Close();
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged; whatever best was found before the failure is still
			// returned.
			WfLog.Warn(mModule, "Failed to load built-in " + mgr.PrefixForDebug() + " files: " + e.toString());
		}
		return best;
	}

	/**
	 * Of a loaded file and a built-in file, the valid one with the newer server time stamp; the
	 * loaded file on a tie. Either may be null.
	 */
	public static WfCacheFileItf Newer(WfCacheFileItf loaded, WfCacheFileItf builtIn)
	{
		// Examples: loaded stamp 100 and built-in 200 give built-in; both 200 give loaded; loaded
		// with an error and a valid built-in give built-in; both invalid or null give null.
		if (loaded == null || loaded.HasError())
			return (builtIn == null || builtIn.HasError()) ? null : builtIn;
		if (builtIn == null || builtIn.HasError())
			return loaded;
		return (builtIn.GetServerTimeStamp() > loaded.GetServerTimeStamp()) ? builtIn : loaded;
	}

	/** -1 when the file cannot be loaded */
	private static long ServerTimestamp(FileMgrItf fileMgr, final String fullPath, Loader loader) throws WfException
	{
		// The file is closed right after loading; afterwards only its error flag and stamp are
		// read from it.
		WfCacheFileItf file = loader.Load(fileMgr, fullPath);
		file.Close();
		return file.HasError() ? -1 : file.GetServerTimeStamp();
	}
}
