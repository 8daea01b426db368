/*
 * Reads one provisioning cache file and turns it into settings. CreateLoadAndClose builds the
 * reader, registers every expected parameter, then opens the file, parses each line, checks the
 * values and closes it again. Each line is parsed as an XML element whose attributes carry the
 * parameters, so the values from the last line read are the ones kept. When all parameters are
 * present and legal, the boolean ones are written into the runtime configuration. The numeric ones
 * stay in fields for the getters the provisioning cache manager reads.
 */
package cache;

import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.type.TServerClientSetting;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WfProvCacheFileReader implements WfCacheFileItf
{

	private String	mFullFileName;
	private boolean mKeepFlag;
	private WfProvParam mServerTimestampTag;
	private WfProvParam mFileIdTag;
	private WfProvParam mConnectionModeTag;
	private WfProvParam mTurnWiFiValueTag;
	private WfProvParam mCaptiveNotifTag;
	private WfProvParam mOpenNotifTag;
	private WfProvParam mOpnNotifTag;
	private WfProvParam mScoreRatioThresholdTag;
	private WfProvParam mGroupIdTag;
	private WfProvParam mRxThresholdTag;
	private WfProvParam mLatencyThresholdTag;
	private WfProvParam mLatencyThresholdTimeTag;

	private WfProvParam mEnableAdvertisingIdTag;
	private WfProvParam mCollectEncryptedTag;

	private ArrayList<WfProvParam> mTags;
	private WfTextFileReader		mFile;
	private long			mServerTimestamp;
	private int				mFileId;
	private long			mModificationTimeOnLocalFileSystem;
	private boolean			mHasError;
	/**
	 * Keeps its initial filter until a line with a ConnectionMode attribute is parsed.
	 */
	private TConnFilter		mConnFilter = TConnFilter.CFR_WESPOT;
	private int				mScoreRatioThreshold = 25;	// default 25%
	private int				mGroupId;
	private int				mRxThresholdKbps;
	private long			mLatencyThresholdMili;
	private long			mLatencyThresholdTimeMili;

	private final static String mModule = "ProvFile";

	public static WfProvCacheFileReader UpCast(WfCacheFileItf cacheFile)
	{
		return (WfProvCacheFileReader) cacheFile;
	}


	/**
	 * The returned reader is already closed, keeping only parsed values and file metadata; a
	 * failed load throws a WfException carrying the file name.
	 */
	public static WfProvCacheFileReader CreateLoadAndClose(FileMgrItf fileMgr, String fullFileName) throws WfException
	{
		WfProvCacheFileReader fi = new WfProvCacheFileReader(fullFileName);
		fi.Construct(fileMgr);

		return fi;
	}


	/////////////////////////////////   WfCacheFileItf interface   ///


	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		if (mFile != null)
			return;		// nothing to do - already open

		mFile = WfTextFileReader.Create(fileMgr);
		try
		{ mFile.Open(mFullFileName);}
		catch (IOException e)
		{
			// Reset so a later Open retries and Close does not act on a half-opened reader.
			mFile = null;
			throw new WfException(e.toString());
		}
	}

	@Override
	public void Close()
	{
		if (mFile == null)
			return;

		try
		{ mFile.Close();}
		catch(IOException e) {}		// what can we do?

		mFile = null;
	}

	@Override
	public String GetFullPath()
	{
		return mFullFileName;
	}

	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}

	@Override
	public int GetFileId()
	{
		return mFileId;
	}

	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(mFullFileName);
	}

	@Override
	public long GetServerTimeStamp()
	{
		return mServerTimestamp;
	}

	@Override
	public boolean GetKeepFlag()
	{
		return mKeepFlag;
	}

	@Override
	public void SetKeepFlag(boolean doKeep)
	{
		mKeepFlag = doKeep;
	}

	@Override
	public boolean HasError()
	{
		return mHasError;
	}

	@Override
	public void SetError(boolean val)
	{
		mHasError = val;
	}

	//
	/////////////////////////////////  parsing params   ///


	public TConnFilter GetConnFilter()
	{
		return mConnFilter;
	}

	/**
	 * Clamps to the range 5..100, e.g. 3 gives 5 and 250 gives 100; VerifyLegalValues flags the
	 * same out-of-range values as an error.
	 */
	public int GetScoreRatioThreshold()
	{
		int val = mScoreRatioThreshold;
		if (val < 5)
			val = 5;
		else if (val > 100)
			val = 100;

		return val;
	}

	public int GetRxThresholdKbps()
	{
		return mRxThresholdKbps;
	}

	public long GetLatencyThresholdMili()
	{
		return  mLatencyThresholdMili;
	}

	public long GetLatencyThresholdTimeMili()
	{
		return mLatencyThresholdTimeMili;
	}
	public int GetGroupId()
	{
		return mGroupId;
	}



	private WfProvCacheFileReader(String fullFileName)
	{
		mFullFileName = fullFileName;
	}

	private void Construct(FileMgrItf fileMgr) throws WfException
	{
		// Tags must exist before LoadFile, since each parsed line fills them and verification
		// walks the same list.
		InitTags();
		LoadFile(fileMgr);
	}

	private void InitTags()
	{
		// Every tag added here is required: VerifyRequiredInfoLoaded marks the file in error if
		// any of them has no value after parsing.
		mTags = new ArrayList<WfProvParam>(0);
		mServerTimestampTag = AddTag("Timestamp");
		mFileIdTag = AddTag("Id");

		mConnectionModeTag = AddTag("ConnectionMode");
		mTurnWiFiValueTag = AddTag("TurnWiFiOn");
		mOpenNotifTag = AddTag("ShowOpenNotifications");
		mCaptiveNotifTag = AddTag("ShowCaptiveNotifications");

		mOpnNotifTag = AddTag("ShowOpnNotifications");

		mScoreRatioThresholdTag = AddTag("ScoreRatioThreshold");
		mGroupIdTag = AddTag("GroupId");
		mRxThresholdTag = AddTag("RxThreshold");
		mLatencyThresholdTag = AddTag("LatencyThreshold");
		mLatencyThresholdTimeTag = AddTag("LatencyThresholdTime");
		mEnableAdvertisingIdTag = AddTag("EnableAdvertisingId");
		mCollectEncryptedTag = AddTag("CollectEncrypted");
	}

	private WfProvParam AddTag(String tag)
	{
		WfProvParam wfProvParam = WfProvParam.Create(tag);
		mTags.add(wfProvParam);

		return wfProvParam;
	}

	private void Throw(String msg) throws WfException
	{
		StringBuilder sb = new StringBuilder(mFullFileName);
		sb.append(": ");
		sb.append(msg);
		throw new WfException(sb.toString());
	}

	private void LoadFile(FileMgrItf fileMgr) throws WfException
	{
		try
		{
			// The modification time is taken before opening, so it is recorded even when parsing
			// later fails.
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullFileName);
			Open(fileMgr);
			Load();
		}
		catch (Exception e)
		{
			// Any failure, including a NumberFormatException from a missing or non-numeric
			// attribute, is rethrown as a WfException prefixed with the file name.
			Throw(e.toString());
		}
		finally
		{
			// Runs on success and failure alike, so the file is never left open after
			// construction.
			Close();
		}
	}

	private void Load() throws Exception
	{
		String line;
		while (true)
		{
			line = mFile.ReadLine();
			if (line == null)
				break;
			ParseLine(line);
		}

		// Verification runs once after all lines, so it checks the values left by the last line.
		VerifyData();

		if (!HasError())
		{
			// Configuration is written only for a file without errors; an error is recorded
			// through SetError rather than thrown.
			SetWfConfigValues();
		}
	}

	private static void SetBoolean(WfConfigKeyItf key, String prop, boolean val) throws WfException
	{
		// Booleans are stored as 1 or 0.
		SetInt32(key, prop, val ? 1 : 0);
	}

	private static void SetInt32(WfConfigKeyItf key, String prop, int val) throws WfException
	{
		key.SetInt32(prop, val);
	}

	private static void SetString(WfConfigKeyItf key, String prop, String val) throws WfException
	{
		key.SetString(prop, val);
	}

	private static void SetServerSetting(WfConfigKeyItf key, String name, boolean set) throws WfException
	{
		boolean write = true;
		// Writes the server's value only when the stored setting is absent or not one of the two
		// user-chosen states; e.g. a stored SCS_DISABLED_BY_USER is left alone even if the server
		// sends 1.
		Integer currVal = key.GetInt32(name);
		if (currVal != null)
		{
			int val = currVal.intValue();
			if (val == TServerClientSetting.SCS_DISABLED_BY_USER.FromEnumToInt() ||
					val == TServerClientSetting.SCS_ENABLED_BY_USER.FromEnumToInt())
				write = false;	// a choice set by user - do not touch. we don't care what the server says
		}

		if (write)
			SetBoolean(key, name, set);
	}

	private static void Close(WfConfigKeyItf keyItf)
	{
		if (keyItf != null)
			keyItf.Close();
	}

	private void SetWfConfigValues()
	{
		// Each key is opened, written and closed in turn; keyItf is reset to null only after the
		// last close, so the finally block closes whichever key was open when an exception struck.
		WfConfigKeyItf keyItf = null;
		try
		{
			WfConfigItf config = CoreFactory.GetConfig();

			// TurnWiFiValue
			keyItf = config.CreateByAbsolutePath("/wefi/runtime/carrier/wifi_control");
			keyItf.Open();
			SetBoolean(keyItf, "enabled", mTurnWiFiValueTag.GetBoolean());
			keyItf.Close();

			// advertising ID set from server
			keyItf = config.CreateByAbsolutePath("/wefi/runtime/carrier/adver_id");
			keyItf.Open();
			SetBoolean(keyItf, "enabled", mEnableAdvertisingIdTag.GetBoolean());
			keyItf.Close();

			// notifications
			keyItf = config.CreateByAbsolutePath("/wefi/preferences/notif");
			keyItf.Open();
			SetServerSetting(keyItf, "captive", mCaptiveNotifTag.GetBoolean());
			SetServerSetting(keyItf, "open", mOpenNotifTag.GetBoolean());
			SetServerSetting(keyItf, "opn", mOpnNotifTag.GetBoolean());
			keyItf.Close();
			keyItf = null;	// all keys closed already
		}
		catch (WfException ex)
		{
			// Failure is only logged; the file still counts as loaded.
			WfLog.Warn(mModule, new StringBuilder("Failed to set one or more value to WfConfig " + ex.toString()));
		}
		finally
		{
			Close(keyItf);
		}
	}


	private void ParseLine(String line) throws WfException
	{
		Log.e("ParseLine123", ""+line);

		WfLog.Debug(mModule, new StringBuilder("ParseLine " + line));
		try {
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser =factory.newPullParser();
			xmlPullParser.setInput(new StringReader(line));
			xmlPullParser.nextTag();
			for(WfProvParam nowtag:mTags){
				// Every registered tag takes its value from the attribute of the same name on the
				// line's first element, null when absent, so a line without an attribute clears
				// that tag's earlier value.
				String value=xmlPullParser.getAttributeValue(null, nowtag.getTagKey());
				nowtag.setValue(value);
			}
			// A missing attribute makes these parses throw NumberFormatException, which is not
			// caught here and reaches LoadFile.
			mServerTimestamp=Long.parseLong(xmlPullParser.getAttributeValue(null, mServerTimestampTag.getTagKey()));
			mFileId=Integer.parseInt(xmlPullParser.getAttributeValue(null, mFileIdTag.getTagKey()));
			mRxThresholdKbps=Integer.parseInt(xmlPullParser.getAttributeValue(null, mRxThresholdTag.getTagKey()));
			// A ConnectionMode that maps to CFR_NONE throws WfException and aborts the load.
			mConnFilter=IntToConnFilter(Integer.parseInt(xmlPullParser.getAttributeValue(null, mConnectionModeTag.getTagKey())));
			mScoreRatioThreshold=Integer.parseInt(xmlPullParser.getAttributeValue(null, mScoreRatioThresholdTag.getTagKey()));
			mGroupId=Integer.parseInt(xmlPullParser.getAttributeValue(null, mGroupIdTag.getTagKey()));
			mLatencyThresholdMili=Long.parseLong(xmlPullParser.getAttributeValue(null, mLatencyThresholdTag.getTagKey()));
			mLatencyThresholdTimeMili=Long.parseLong(xmlPullParser.getAttributeValue(null, mLatencyThresholdTimeTag.getTagKey()));
		} catch (XmlPullParserException | IOException e) {
			// XML and read errors are only printed; the tags keep whatever values were set before
			// the failure.
			e.printStackTrace();
		}
	}

	private static TConnFilter IntToConnFilter(int intVal) throws WfException
	{
		TConnFilter val = TConnFilter.FromIntToEnum(intVal);
		if (val == TConnFilter.CFR_NONE)
			throw new WfException("Server specifies ConnectionMode NONE. This is not supported.");
		return val;
	}


	private void VerifyData()
	{
		// Legal-value checks run only when every tag has a value, since GetInt32 on a missing
		// value would throw.
		VerifyRequiredInfoLoaded();
		if (!HasError())
			VerifyLegalValues();
	}

	private void VerifyRequiredInfoLoaded()
	{
		int i, size = mTags.size();
		WfProvParam tag;

		for (i = 0; i < size; ++i)
		{
			tag = mTags.get(i);
			if (!tag.HasValue())
			{
				WfLog.Warn(mModule, new StringBuilder(mFullFileName + ": Did not find tag \"" + tag.TagName() + "\""));
				SetError(true);
			}
		}
	}

	private void VerifyLegalValues()
	{
		int val = mScoreRatioThresholdTag.GetInt32();
		if (val < 5 || val > 100)
		{
			WfLog.Warn(mModule, new StringBuilder(mFullFileName + ": Bad value for \"" +
					mScoreRatioThresholdTag.TagName() + "\": " + val));
			// Marks the file in error without throwing, which stops Load from writing
			// configuration.
			SetError(true);
		}
	}
}
