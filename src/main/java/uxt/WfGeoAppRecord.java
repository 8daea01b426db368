/*
 * Keeps one application's usage record. It turns cumulative rx/tx counters into totals, adds up
 * duration at end events and writes the record into a byte buffer. Create or Clone build it,
 * OnTraffic is fed counter samples, OnAppRecordEnd closes a span, and Serialize writes fields
 * through a per-instance offset cursor. The required buffer size is cached in a static shared by
 * all instances. Equality uses only start time and app name.
 */
package uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.file.WfFileFormat;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.util.lang.lang.WfByteArray;

import java.io.IOException;

public class WfGeoAppRecord
{
	public static WfGeoAppRecord Create (final String appName, long start, TAppRecordReason reason, long sessionId)
	{
		return new WfGeoAppRecord (appName, start, reason, sessionId);
	}
	
	/**
	 * Previous-sample counters are not copied, so the clone's first OnTraffic call takes the
	 * baseline branch and resets its totals to 0.
	 */
	public static WfGeoAppRecord Clone (final WfGeoAppRecord elm)
	{
		if(elm == null) {
			return null;
		}
		WfGeoAppRecord ret = Create(elm.mAppName, elm.mRecordStartTime, elm.mStartReason, elm.mEngagementId);
		ret.mRecordDuration = elm.mRecordDuration;
		ret.mEndReason = elm.mEndReason;
		ret.mTotalTx = elm.mTotalTx;
		ret.mTotalRx = elm.mTotalRx;
		return ret;
	}
		
	private WfGeoAppRecord (final String appName, long start, TAppRecordReason reason, long sessionId)
	{
		mAppName = appName;
		mRecordStartTime = start;
		mStartReason = reason;
		mEngagementId = sessionId;
	}

	public void OnTraffic (long currTime, ApplicationTraffic appTraffic) 
	{
		final String appName = appTraffic.ApplicationName ();
		// Samples for other apps, and samples with a null name, leave the record unchanged.
		if (appName != null && appName.equals(mAppName)){		// compare before calling OnTraffic
			OnTraffic (appTraffic.Rx(), appTraffic.Tx());
		}
	}
	
	/**
	 * add Traffic to the open Session object;<br>
	 * rx and tx are overall counters from sample start, hence this object is 
	 * responsible for calculating delta
	 * */
	public void OnTraffic (long currRx, long currTx) 
	{
		long prevRx = mPrevRx;
		long prevTx = mPrevTx;
		boolean doUpdate = true;
		
		// The first sample only sets the baseline: for (100,50), totals become 0 and prev becomes
		// (100,50).
		if(prevRx <0 || prevTx < 0){
			mTotalRx = 0;
			mTotalTx = 0;
		}
		else{
			if( (currRx >= prevRx) && (currTx >= prevTx) ){
				// With prev (100,50), the sample (160,70) adds 60 and 20. Repeating (160,70)
				// changes nothing.
				if(currRx > prevRx || currTx > prevTx){	// if both traffic numbers are equal than do not update previous counters
					long deltaRx = currRx - prevRx;
					long deltaTx = currTx - prevTx;
					mTotalRx += deltaRx;
					mTotalTx += deltaTx;
				}
				else{
					doUpdate = false;
				}
			}
			else{
				// A falling counter, such as rx 150 after 160, is logged and skipped, and the old
				// baseline is kept for the next sample.
				WfLog.Warn(mAppName, "GeoRecord invalid traffic: currRx="+ currRx + ", currTx=" + currTx + ", prevRx="+prevRx+", prevTx="+prevTx);
				doUpdate = false;
			}
		}
		if(doUpdate){
			WfLog.Debug(module, "WfGeoAppRecord.OnTraffic:      " +toString() + ". currRx=" + currRx+", currTx="+currTx+", prevRx="+prevRx+", prevTx="+prevTx);
			mPrevRx = currRx;
			mPrevTx = currTx;
		}
	}
	
	public long GetRx(){		
		return mTotalRx;
	}	
	
	public long GetTx(){
		return mTotalTx;
	}
	
	public int Serialize (byte[] bytes, int currOffset, int maxSize) throws IOException
	{
		// The required size is measured once, from a record with an empty name, and cached in a
		// static; this record's name is added to it.
		SerializationSize ();
		int nameSize = (mAppName == null) ? 0 : mAppName.getBytes ("UTF-8").length;
		// maxSize is the buffer's end index: with maxSize 100 and offset 40, 60 bytes are
		// available. The cached size already includes the empty name's encoding.
		if( (maxSize-currOffset) < mSerializationSize + nameSize){
			throw new IOException(this.getClass().getSimpleName() + ": Serialization buffer is too small");
		}
		return SerialializeWithoutCheckingSize (bytes, currOffset, maxSize);
	}
	
	/**
	 * Each helper advances mOffset. Fields go in this order: name, engagement id, start, duration,
	 * rx, tx, then the start and end reason bytes. The return value is the number of bytes
	 * written.
	 */
	private int SerialializeWithoutCheckingSize (byte[] bytes, int currOffset, int maxSize) 
	{
		mOffset = currOffset;
		SerializeString (bytes, mAppName);
		SerializeInt64 (bytes, mEngagementId);
		SerializeInt64 (bytes, mRecordStartTime);
		SerializeInt64 (bytes, mRecordDuration);
		SerializeInt64 (bytes, mTotalRx);
		SerializeInt64 (bytes, mTotalTx);
		SerializeInt8 (bytes, WfGeoAppRecord.PositiveByte (mStartReason.FromEnumToInt ()));
		SerializeInt8 (bytes, WfGeoAppRecord.PositiveByte (mEndReason.FromEnumToInt ()));
		return mOffset - currOffset;
	}
	
	private static int SerializationSize ()
	{
		// Zero means not yet measured. The dummy record is written into a 512-byte scratch array
		// only to count bytes.
		if(mSerializationSize == 0){
			WfGeoAppRecord empty = Create ("", 0, TAppRecordReason.NOT_VALID, -1);
			WfByteArray array = WfByteArray.Create(512);
			mSerializationSize = empty.SerialializeWithoutCheckingSize(array.GetArray(), 0, array.GetLength());
		}		
		return mSerializationSize;
	}
	
	@Override
	public int hashCode ()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal records hash alike. Only the low 32 bits of
		// the start time are mixed in.
		result = prime * result + ((int)mRecordStartTime);
		result = prime * result + ((mAppName == null) ? 0 : mAppName.hashCode ());
		return result;
	}

	@Override
	public boolean equals (Object obj)
	{
		if (!(obj instanceof WfGeoAppRecord))
			return false;
		final WfGeoAppRecord other = (WfGeoAppRecord) obj;
		if (mRecordStartTime != other.mRecordStartTime)
			return false;
		if (mAppName == null) {
			if (other.mAppName != null)
				return false;
		}
		else if (!mAppName.equals (other.mAppName))
			return false;
		return true;
	}
	
	/**
	 * report app record-end with duration and end-reason
	 * */
	public void OnAppRecordEnd(long currTimestamp , TAppRecordReason endReason){
		// With start 0 or less, nothing is added, but the debug line is still logged.
		if(mRecordStartTime > 0)		// start must be defined
		{	
			// Each end is measured from the original start: start 1000, end 3000 gives 2000; a
			// later end at 5000 adds 4000, for 6000.
			mRecordDuration += currTimestamp - mRecordStartTime;	// in case this is not the 1st end, add new duration to the already existing one
			mEndReason = endReason;
		}
		WfLog.Debug(module, "WfGeoAppRecord.OnAppRecordEnd: " + toString());
	}
	
	private void SerializeInt8 (byte[] persistentByteArray, byte elm)
	{
		persistentByteArray [mOffset ++] = elm;
	}	
	
	private void SerializeString (byte[] bytes, final String elm)
	{
		try {
			// A null name is written as an empty string.
			String str = (elm == null) ? new String() : elm;
			mOffset = WfFileFormat.SerializeUTF8InclSize(str, bytes, mOffset, 512);
		} catch (IOException e) {
			// On failure, mOffset keeps its previous value, so the name bytes are skipped and
			// later fields follow directly.
			WfLog.Warn(module, "SerializeUTF8: buffer too small");
		}
	}	
	
	private void SerializeInt64 (byte[] persistentByteArray, long elm)
	{
		mOffset = WfFileFormat.SerializeInt64( elm , persistentByteArray, mOffset);
	}
	
	public String GetAppName(){
		return mAppName;
	}
	
	//*** private
	private long mTotalRx = -1;
	private long mTotalTx = -1;
	/**
	 * -1 marks that no baseline sample has been seen yet.
	 */
	private long mPrevRx = -1;
	private long mPrevTx = -1;
	
	private TAppRecordReason mEndReason = TAppRecordReason.NOT_VALID;
	
	private String mAppName;
	private long mRecordDuration;		// duration updated at end-event
	private long mRecordStartTime;
	private TAppRecordReason mStartReason;
	private long mEngagementId;
	/**
	 * Write cursor shared by the serialize helpers during a single call.
	 */
	private int mOffset;
	
	private static int mSerializationSize = 0;
	
	private static final String module = "UXT";
	//*** private end

	
	private static byte PositiveByte (int  elm)
	{
		// Clamps to 0..127 so the value is non-negative as a signed byte: -3 gives 0, 200 gives
		// 127, 5 stays 5.
		if(elm < 0)
			return 0;
		if(elm > 127)
			return 127;
		return (byte)elm;
	}
	
	@Override
	public String toString(){
		String startTime = TimeGlobals.GetFactory().TimeString (mRecordStartTime);
		return "AppRecord: sessionId=" + mEngagementId + ", appName=" +
				mAppName +", recordStart=" + mRecordStartTime +
				"("+ startTime +"), " +
				"durationMilli=" + mRecordDuration + 
				", totalRx=" + mTotalRx + ", totalTx=" + mTotalTx + 
				", startRes=" + mStartReason + ", endRes=" + mEndReason;
	}
}
