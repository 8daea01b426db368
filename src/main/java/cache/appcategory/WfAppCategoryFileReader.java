/*
 * Reads an app-category SQLite cache file once, at creation. It opens the file read-only through
 * the global SQLite factory and reads the version and server timestamp from the globals table. It
 * then loads every categories row into an app-name-to-category map and closes the database. Any
 * failure is caught and recorded in the error flag rather than thrown, so callers check HasError.
 * The WfCacheFileItf methods afterwards only expose the stored values.
 */
package cache.appcategory;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

public class WfAppCategoryFileReader implements WfCacheFileItf
{
	private static final String module = "AppCategoryFile";
	private String mFullPath;
	/**
	 * Read before loading, so it is set even when the later load fails.
	 */
	private long mModificationTimeOnLocalFileSystem;
	private int mDbVersion;
	private long mServerTimestamp;
	/**
	 * Assigned only in DoLoadAppCategoriesRecords, so it stays null when loading stops earlier.
	 */
	private Map<String, String> mRecords;
	private boolean mErrorFlag;
	private boolean mKeepFlag;

	/**
	 * Never throws for load failures; check HasError on the result.
	 */
	public static WfAppCategoryFileReader CreateLoadAndClose(final FileMgrItf mgr, final String fullPath)
	{
		final WfAppCategoryFileReader file = new WfAppCategoryFileReader(fullPath);
		file.Construct(mgr);
		return file;
	}
	
	/**
	 * A plain cast: passing another WfCacheFileItf implementation throws ClassCastException.
	 */
	public static WfAppCategoryFileReader UpCast(final WfCacheFileItf gen)
	{
		return (WfAppCategoryFileReader)gen;
	}
		
	private WfAppCategoryFileReader(final String fullPath)
	{
		mFullPath = fullPath;
	}

	private void Construct(final FileMgrItf mgr)
	{
		boolean success = false;
		try
		{
			// If this call throws, nothing is loaded and the error flag is set.
			mModificationTimeOnLocalFileSystem = mgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
			LoadFile();
			success = true;
		}
		catch (Throwable e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "AppCategoryFile", e, ": Error loading "
					+ WeFiComCacheUtils.GetRelativeName(mFullPath));
		}
		if (!success)
		{
			SetError(true);
		}
	}

	private void LoadFile() throws Exception
	{
		final WfSqliteDbItf db = OpenReadOnly();
		try
		{
			// The globals table is read first; if it fails, the categories table is never queried.
			LoadGlobals(db);
			LoadAppCategoryRecords(db);
		}
		finally
		{
			// Closes the database on every path, including a failed query.
			CloseDb(db);
		}
	}	
	
	private void LoadAppCategoryRecords(final WfSqliteDbItf db) throws Exception
	{
		// Column order here fixes the cursor indexes read in DoLoadAppCategoriesRecords: 0 is the
		// app name, 1 is the category.
		final ArrayList<String> cols = AppCategoriesTableCols();
		final String ordB = WfStringUtils.NullString();
		final String having = WfStringUtils.NullString();
		final String groupB = WfStringUtils.NullString();
		final String sel = WfStringUtils.NullString();
		final String tblName = WfAppCategoryCommon.TBL_CATEGORIES;
		WfLog.Debug(module, QueryLog(tblName, cols, sel, groupB, having));
		final WfSqliteCursorItf c = db.Query(tblName, cols, sel, groupB, having, ordB);
		WfLog.Debug(module, "Got " + c.GetCount() + " AppCategory records from " + GetRelativeName() + ". Converting...");
		try
		{
			DoLoadAppCategoriesRecords(c);
			WfLog.Debug(module, "AppCategory records converted");
		}
		finally
		{
			// The cursor is closed even if conversion throws.
			c.Close();
		}
	}
	
	private void DoLoadAppCategoriesRecords(final WfSqliteCursorItf c) throws Exception
	{
		// A fresh map on each load, so no records from an earlier load remain.
		mRecords = BaseUtilExt.createMap();
		int i=0;
		
		while (c.MoveToNext())
		{
			final String appName = Col2String(c, i++);
			final String appCategory = Col2String(c, i++);
			// Resetting the index makes every row read columns 0 and 1.
			i=0;
			WfLog.Debug(module, "appName=" +appName+ "," +"appCat="+appCategory+","); 
			// A duplicate app name keeps the category of its last row. Null columns arrive here as
			// "" through Col2String.
			mRecords.put(appName, appCategory);
		}
		int size = mRecords != null ? mRecords.size() : 0;
		WfLog.Debug(module, "AppCategoriesRecords size=" +size); 
	}
	
	/**
	 * Returns the same map reference as GetAppCategoryRecordsList, and null if loading never
	 * reached the categories table.
	 */
	public Map<String, String> GetAppCategoriesRecordsList() 
	{
		return mRecords;
	}

	
	/**
	 * Maps a null column to "", so the map never holds null keys or values from the cursor.
	 */
	private static String Col2String(final WfSqliteCursorItf c, final int col) throws Exception
	{
		final String s = c.GetString(col);
		return s == null ? "" : s;
	}
	
	private ArrayList<String> AppCategoriesTableCols()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(WfAppCategoryCommon.COL_APP_NAME);
		ret.add(WfAppCategoryCommon.COL_APP_CATEGORY);
		return ret;
	}
	
	private static String QueryLog(
			final String tblName,
			final ArrayList<String> cols, 
			final String where, 
			final String orderByClause, 
			final String limitClause)
	{
		final StringBuilder sb = new StringBuilder("Asking query: ");
		sb.append("table=");
		sb.append(tblName);
		sb.append(",cols=");
		AppendColumns(sb, cols);
		sb.append(",selection=");
		sb.append(where);
		sb.append(",orderBy=");
		sb.append(orderByClause);
		sb.append(",limit=");
		sb.append(limitClause);
		return sb.toString();
	}
	
	private static void AppendColumns(final StringBuilder sb, final ArrayList<String> cols)
	{
		if (cols == null)
		{
			sb.append(WfStringUtils.NullString());
		}
		else
		{
			sb.append('(');
			final int n = cols.size();
			for (int i = 0; i < n; ++i)
			{
				if (i > 0)
				{
					sb.append(',');
				}
				sb.append(cols.get(i));
			}
			sb.append(')');
		}
	}	
	
	private WfSqliteDbItf OpenReadOnly() throws Exception
	{
		final WfSqliteFactoryItf sqlFactory = WfSqliteGlobals.GetFactory();
		if (sqlFactory == null)
		{
			throw new WfException("SQLite factory not set");
		}
		final WfSqliteDbItf db = sqlFactory.OpenReadOnly(mFullPath);
		return db;
	}

	private static void CloseDb(final WfSqliteDbItf db)
	{
		if (db != null)
		{
			try
			{
				db.Close();
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}
	
	private void LoadGlobals(final WfSqliteDbItf db) throws Exception
	{
		final ArrayList<String> cols = GlobalTableCols();
		final String groupB = WfStringUtils.NullString();
		final String sel = WfStringUtils.NullString();
		final String having = WfStringUtils.NullString();
		final String orderBy = WfStringUtils.NullString();
		final String tblName = WfAppCategoryCommon.TBL_GLOBALS;
		final WfSqliteCursorItf c = db.Query(tblName, cols, sel, groupB, having, orderBy);
		try
		{
			// Only the first row is read and any extra rows are ignored. An empty table throws,
			// which Construct turns into the error flag.
			boolean ok = c.MoveToNext();
			if (!ok)
			{
				throw new WfException("Globals table should contain a single row, but contains none");
			}
			// Indexes follow the order set in GlobalTableCols: db_ver first, then timestamp.
			mDbVersion = c.GetInt32(0);
			mServerTimestamp = c.GetInt64(1);
		}
		finally
		{
			c.Close();
		}
	}

	private ArrayList<String> GlobalTableCols()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(WfAppCategoryCommon.COL_DB_VER);
		ret.add(WfAppCategoryCommon.COL_TIMESTAMP);
		return ret;
	}
	
	public int GetDbVersion()
	{
		return mDbVersion;
	}

	@Override
	public String GetFullPath()
	{
		return mFullPath;
	}
	
	@Override
	public boolean HasError()
	{
		return mErrorFlag;
	}

	@Override
	public void Open(FileMgrItf mgr) throws WfException
	{
	}

	@Override
	public void Close()
	{
	}

	@Override
	public void SetError(boolean errorFlag)
	{
		mErrorFlag = errorFlag;
	}

	@Override
	public int GetFileId()
	{
		// Always 0 for this file type.
		return 0;
	}

	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(mFullPath);
	}

	@Override
	public long GetServerTimeStamp()
	{
		return mServerTimestamp;
	}

	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}

	@Override
	public boolean GetKeepFlag()
	{
		return mKeepFlag;
	}

	@Override
	public void SetKeepFlag(boolean keepFlag)
	{
		mKeepFlag = keepFlag;
	}	

	public Map<String, String> GetAppCategoryRecordsList()
	{
		return mRecords;
	}
	
}
