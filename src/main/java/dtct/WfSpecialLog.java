/*
 * Records one detector run into a zip-compressed temporary file and, when asked to save, copies it
 * under a descriptive name. InitNewLog stores the tester id and context and opens temp_log.bin
 * with a single zip entry. KeepInLog appends bytes only for the matching tester while that stream
 * is open. SaveLog appends a conclusions block, closes the stream, copies the file only for a name
 * key not seen before, and deletes the temp file; DiscardLog just closes and deletes it. A map and
 * a list together remember up to 200 name keys, dropping the oldest first.
 */
package dtct;

import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.core.impl.WfCoreMetaData;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Logging of a suspicious log
 */
public class WfSpecialLog implements WfSpecialLogItf, Comparator<DirEntryElement>
{
	/**
	 * Upper bound on remembered name keys; RemoveOldests trims mLogList and mLogHash from the
	 * front once this is exceeded.
	 */
	private static final int MAX_ITEMS_IN_HASH = 200;
	private static final String TEMP_FILE_NAME = "temp_log.bin";

	/**
	 * Both directories are normalized first because file paths here are built by appending a name
	 * directly to them.
	 */
	public static WfSpecialLog Create(final String tempDir, final String captiveUploadDir, final String specialKind) throws WfException 
	{
		final String TempDir = WeFiFileUtils.NormalizeDir(tempDir); // just in case
		final String UploadDir = WeFiFileUtils.NormalizeDir(captiveUploadDir); // just in case
		WfSpecialLog obj = new WfSpecialLog(TempDir,UploadDir,specialKind);
		obj.Construct();
		return obj;
	}
	//////////////////////////////////
	private WfSpecialLog(final String tempDir, final String captiveUploadDir, final String specialKind)
	{
		super();
		mTempDir = tempDir;
		mUploadDir = captiveUploadDir;
		mFilePrefix = specialKind;
		// mSpecialModule is the log tag used when KeepInLog echoes data to the console.
		mSpecialModule = "SpecialLog-" + specialKind;
	}
	private void Construct()
	{
		mLogHash = BaseUtilExt.createMap();
		mLogList = new ArrayList<String>();
	}	
	// -- Varaiables
	//files
	private FileMgrItf mFileMgr;
	// In order to be able to navigate quickly in the log hash, fresh entry is added at its end
    private ArrayList<String> mLogList; 
    /**
     * Key and value are the same name base, so the map only serves as a fast membership check
     * beside the ordered mLogList.
     */
    private Map<String,String> mLogHash; 
    // Temp file - where the intermediate log is stored
	private String mTempDir;
	private String mUploadDir;
	private String mFilePrefix;
	/**
	 * Null when no log is being recorded; KeepInLog returns early and SaveLog skips the save on
	 * null.
	 */
	private ZipOutputStream mStream = null;
	private String mTempFileName; 
	//
	private int mTesterId = -1;
	private String mSsid;
	private long mCnc;
	private double mLatitude;
	private double mLongitude;
	private String mSpecialModule;
	//
	private static final String module = "SvcDtct";
	// implementation
	/* (non-Javadoc)
	 * @see dtct.WfSpecialLogItf#InitNewLog(int, java.lang.String, long, double, double)
	 */
	@Override
	public void InitNewLog(int testerId,final String ssid, long cnc,double latitude,double longitude)
	{
		synchronized(this)
		{
			mTesterId = testerId;
			mSsid = ssid;
			mCnc = cnc;
			mLatitude = latitude;
			mLongitude = longitude;
			CreateTempFile();
		}
	}	
	/* (non-Javadoc)
	 * @see dtct.WfSpecialLogItf#KeepInLog(int, byte[], int, int)
	 */
	@Override
	public void KeepInLog(int testerId,final byte[] data, int offset, int length) 
	{
		// Data from any other tester is dropped, as is all data once SaveLog or DiscardLog has
		// reset the id.
		if(testerId != mTesterId)
			return;// captive tester does not match
		// Read once into a local because this method is not synchronized and another thread may
		// set mStream to null.
		ZipOutputStream strm = mStream;
		if(strm == null)
			return; // not initialized
		if(length <= 0)
			return;// no data
		try {
			strm.write(data, offset, length);
			// At debug level 4 or higher the bytes are also echoed, one debug line per
			// newline-separated piece; StringTokenizer drops empty lines.
			if(WfLog.mLevel >= 4)
			{
				// to console
				final String str = ByteArrToString(data,offset,length);
				StringTokenizer t = new StringTokenizer(str,"\n");
				while(t.hasMoreTokens())
				{
					final String l = t.nextToken();
					WfLog.Debug(mSpecialModule, l);				
				}
			}
		} 
		catch (Throwable arg1) {
			ReportException("Failed to write to captive log file",arg1,"");		
		}	
	}
	private String ByteArrToString(final byte[] data, int offset, int length)
	{
		WfStringUtils.NullString();
		// Only the given slice is copied, and new String decodes it with the platform default
		// charset.
		byte[] d = Arrays.copyOfRange(data, offset, offset + length);
		return new String(d);
	}
	//////////////////////////////////
	// Comparator
	@Override
	public int compare(DirEntryElement left, DirEntryElement right) 
	{
		// Sorts upload-directory entries by modification time, oldest first. Any failure to read a
		// time, including mFileMgr not being open, gives 0, so such entries sort first.
		final long tl = FileSystemTimestamp(left);
		final long tr = FileSystemTimestamp(right);
		if(tl < tr)
			return -1;
		if(tl > tr)
			return +1;
		return 0;
	}
	private long FileSystemTimestamp(final DirEntryElement elem)
	{
		final String f = UploadCandidateFullpath(elem.GetName());
		long result = 0;
		try {
			result = mFileMgr.GetLastModificationTimeInMillisSince1970UTC(f);
		} catch (Throwable arg0) {
		}
		return result;
	}
	private String UploadCandidateFullpath(final String filename)
	{
		return new StringBuilder(mUploadDir).append(filename).toString();
	}
	private String LogFileNameBaseString(TInternalServiceDetectorResult resultToReport, boolean wisprLoginSucceeded)
	{
		// Example: prefix captive, SSID "My Net", CNC 425, latitude 32.0853, longitude 34.7818 and
		// a logged-in result give captive_My-Net_425_32085_34781_loggedIn; the int cast truncates
		// the coordinates.
		StringBuilder b = new StringBuilder(mFilePrefix);
		String result = ResultString(resultToReport,wisprLoginSucceeded);
		b.append("_").append(SsidForFileName());
		b.append("_").append(mCnc);
		b.append("_").append((int)(mLatitude * 1000));
		b.append("_").append((int)(mLongitude * 1000));
		b.append("_").append(result);
		return b.toString();
	}
	// Utils
	private String ResultString(TInternalServiceDetectorResult resultToReport, boolean wisprLoginSucceeded) {
		String result = ""; 
		// "loggedIn" is used only when the result has internet and the WISPr login succeeded;
		// otherwise it is the trimmed name of the result type.
		if(resultToReport.hasInternet() && wisprLoginSucceeded)
			result = "loggedIn";
		else
		{
			result = WfTypeStr.TInternalServiceDetectorResult_(resultToReport);
			result = result.trim();
		}
		return result;
	}
	// interface

	/* (non-Javadoc)
	 * @see dtct.WfSpecialLogItf#SaveLog(dtct.TInternalServiceDetectorResult, boolean)
	 */
	@Override
	public void SaveLog(TInternalServiceDetectorResult resultToReport, boolean wisprLoginSucceeded)
	{
		synchronized(this)
		{
			// Without a prior InitNewLog there is no temp file, so nothing happens.
			if(mTempFileName == null)
				return; // not initialized
			if(mStream != null)
			{ //close stream if opened
				// AddResults must run before CloseTempFile because it writes through KeepInLog,
				// which needs the open stream and the current tester id.
				AddResults(resultToReport,wisprLoginSucceeded);
				try {
					CloseTempFile();
					HandleTempFile(resultToReport,wisprLoginSucceeded);
				} catch (Throwable arg1) {
					ReportException("Failed to close stream or copy file",arg1,"");		
				}	
			}
			// Reset even when closing or copying failed, so that later KeepInLog calls are
			// ignored.
			mTesterId = -1;
		}
	}	
	/* (non-Javadoc)
	 * @see dtct.WfSpecialLogItf#DiscardLog()
	 */
	@Override
	public void DiscardLog()
	{
		synchronized(this)
		{
			if(mTempFileName == null)
				return; // not initialized
			CloseTempFile();
			DeleteTempFile();		
			mTesterId = -1;
		}
	}
	
	private void AddResults(TInternalServiceDetectorResult resultToReport, boolean wisprLoginSucceeded)
	{
		StringBuilder b = new StringBuilder();
		b.append("\n*** CONCLUSIONS *********************");
		b.append("\nSSID:       ").append(mSsid);
		b.append("\nCP Version: ").append(WfCoreMetaData.GetVersion());
		b.append("\nCNC:        ").append(mCnc);
		b.append("\nLatitude:   ").append(mLatitude);
		b.append("\nLongitude:  ").append(mLongitude);
		b.append("\nResult:     ").append(ResultString(resultToReport,wisprLoginSucceeded));
		b.append("\n*************************************\n");
		try {
			WfByteArray a = WfStringUtils.GetBytes(b.toString(), "UTF-8");
			// Passes mTesterId so the write gets past KeepInLog's tester check.
			KeepInLog(mTesterId, a.GetArray(),0,a.GetLength());
		} catch (UnsupportedEncodingException e) {
		}
	}
	private String SsidForFileName() 
	{
		String result = mSsid;
		if(result == null)
			result = "NULL";
		else
		{
			if(result.length() == 0)
				result = "EmptySsid";
			// Spaces, tabs and underscores become '-', so the SSID adds no extra '_' separators to
			// the file name.
			result = result.replace(' ','-');
			result = result.replace('\t','-');
			result = result.replace('_','-');
		}
		return result;
	}
	// File operations
	private void DeleteTempFile()
	{
		try{
			// OpenFileMgr throws if a manager is already open; the finally block always closes it
			// so the next call can open again.
			OpenFileMgr();
			if(mFileMgr.FileExists(mTempFileName))
			{
				mFileMgr.DeleteFile(mTempFileName);
				WfLog.Debug(module, "Captive log: Temporary file deleted");
			}
		}
		catch(Throwable t)
		{
			ReportException("Failed to delete temporary file",t,mTempFileName);
		}
		finally
		{
			CloseFileMgr();
		}
	}
	private void CloseTempFile() 
	{
		ZipOutputStream strm = mStream;
		if(strm != null)
		{
			try {
				strm.close();
			} catch (Throwable arg0) {
			}
			// Close errors are ignored, but mStream is always cleared so later writes return
			// early.
			mStream = null;
		}
	}
	private void HandleTempFile(TInternalServiceDetectorResult resultToReport, boolean wisprLoginSucceeded) 
	{
		final String logFileName = LogFileNameBaseString(resultToReport, wisprLoginSucceeded);
		// The name base has no version or time, so a later run with the same SSID, CNC, truncated
		// position and result is not copied while its key is still remembered.
		String existingLogFileName = mLogHash.get(logFileName);
		if(existingLogFileName == null)
		{
			WfLog.Debug(module, new StringBuilder("Captive log: First report for ").append(logFileName));
			// The key is remembered only after the copy reports success.
			if(CopyTempFileToLogFile(logFileName))
			{
				//save
				mLogHash.put(logFileName, logFileName);
				mLogList.add(logFileName);
				RemoveOldests();
			}
		}
		// The temp file is deleted whether the log was copied or skipped as a repeat.
		DeleteTempFile();
	}
	private void RemoveOldests() 
	{
		// Oldest keys are evicted first, removing each from both the map and the list to keep them
		// in step.
		while(mLogList.size() > MAX_ITEMS_IN_HASH)
		{
			String item = mLogList.get(0);
			mLogHash.remove(item);
			mLogList.remove(0);
		}
	}

	private String LogFileName(final String logFileNameBase)
	{
		StringBuilder b = new StringBuilder(logFileNameBase);
	    final String Version = WfCoreMetaData.GetVersion().replace(' ', '-'); 
	    
	    final String time = TimeStr();
	    // Final name is base_version_time.zip, with spaces in the version turned into '-'.
	    b.append("_").append(Version).append("_").append(time).append(".zip");
	    return b.toString();
	}

	private boolean CopyTempFileToLogFile(final String logFileNameBase) 
	{
		final String dst = LogFileName(logFileNameBase);
		// The copy goes from the temp file path to the built destination name.
		WfDebugInfoMgr.GetInstance().CopySpecialLog(mTempFileName, dst);
		return true;
	}
	private void CreateTempFile() 
	{
		mTempFileName = new StringBuilder(mTempDir).append(TEMP_FILE_NAME).toString();
		try {
			// FileOutputStream overwrites any earlier temp file; all logged data goes into the
			// single entry svc_dtct_report.txt.
			ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(mTempFileName)));
			ZipEntry z = new ZipEntry("svc_dtct_report.txt");
			zipOut.putNextEntry(z);
			mStream = zipOut;
		} catch (Throwable t) {
			ReportException("Failed to create temp file",t,mTempFileName);
			// On failure mStream is not set and the tester id is reset, so KeepInLog drops this
			// run's data.
			mTesterId = -1;
		}
	}
	private static String TimeStr()
	{
		TimeFactoryItf fact = TimeGlobals.GetFactory();
		final String s = fact.TimeString(fact.LocalTime());
		// keep the digits, replace each separator with _ (stop at the 6th separator)
		StringBuilder b = new StringBuilder("");
		// Keeps the digits and turns each separator into '_', stopping at the sixth separator.
		// Example: "11-22-33 44:55:66.77" becomes 11_22_33_44_55_66. With fewer than six
		// separators, TIME_FORMAT_ERROR is appended.
		int l = s.length();
		int len = 0;
		for(int i = 0; i < l; ++i)
		{
			char c = s.charAt(i);
			if(c >= '0' && c <= '9')
				b.append(c);
			else
			{
				if(++len == 6)
					break;
				b.append('_');
			}
		}
		String result;
		if(len == 6)
			result = b.toString();
		else
		{
			b.append("TIME_FORMAT_ERROR");
			result = b.toString();
		}
		return result;
	}
	// file manager utils
	private void OpenFileMgr() throws WfException, IOException
	{
		// Guards against opening a second manager over one that has not been closed.
		if(mFileMgr != null)
			throw new WfException("File manager is already open");
		mFileMgr = FileGlobals.GetFactory().CreateFileMgr();
		mFileMgr.Open();
	}
	private void CloseFileMgr()
	{
		if(mFileMgr != null)
		{
			mFileMgr.Close();
			mFileMgr = null;
		}
	}
	private static void ReportException(final String msg, Throwable t, final String info)
	{
		// Failures become exception crash reports whose message is prefixed with "Captive log: ".
		WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Captive log: " + msg, t, info);
	}
}
