/*
 * Keeps the usage record for one app, or for one app category, and writes it as a fixed-order
 * binary record. OnTraffic adds byte deltas and feeds a ThroughputCalculator, and foreground time
 * and engagement counts are kept in two parallel sets, a plain one and an Api one. Install,
 * uninstall and upgrade counters are also kept. CloneForCategory and mergeAppToExistCategory build
 * a category record that totals bytes and takes byte-weighted throughput sums. In partial data
 * collection mode, Serialialize divides those sums back into averages. Identity comes from the id
 * hash alone, and one static algorithm value is shared by every instance.
 */
package uxt;

import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.file.WfFileFormat;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfByteArray;

import java.io.IOException;

/**
 * Per app info
 * 
 *
 */
public class WfUxtApp
{
	/**
	 * Tag passed to every WfLog call in this class.
	 */
	private static final String module = "UXT";
	private static final int NOT_IN_USE = -1;

	/**
	 * Construct must run after the constructor, because it creates the ThroughputCalculator that
	 * OnTraffic, Serialize and the merge code use; going through this factory keeps that order.
	 */
	public static WfUxtApp Create(int apkHash, final String appName)
	{
		WfUxtApp m = new WfUxtApp(apkHash, appName);
		m.Construct();
		return m;
	}
	
	/**
	 * Returns null for null input. Counters and both foreground sets are copied field by field,
	 * and the throughput values are copied into the clone's own calculator from Create.
	 */
	public static WfUxtApp Clone(final WfUxtApp other)
	{
		if (other == null) return null;
		
		WfUxtApp c = WfUxtApp.Create(other.mAppIdHash, other.mAppName);
		c.mTx = other.mTx;
		c.mRx = other.mRx;
		c.mThroughput.Copy(other.mThroughput);
		c.mTotalForgroundMilli = other.mTotalForgroundMilli;
		c.mForegroundStart = other.mForegroundStart;
		c.mInstalls = other.mInstalls;
		c.mUninstalls = other.mUninstalls;
		c.mUpgrades = other.mUpgrades;
		c.mNumEngagements = other.mNumEngagements;
		
		c.mForegroundTotalMilliApi = other.mForegroundTotalMilliApi;
		c.mForegroundStartApi = other.mForegroundStartApi;
		c.mNumEngagementsApi = other.mNumEngagementsApi;
		
		return c;
	}
	
	/**
	 * Builds a category record from one app: the id and name become the category's, and the
	 * counters are copied. The category sums are seeded as bytes times weighted average, so that
	 * later merges can add other apps' weighted sums.
	 */
	public static WfUxtApp CloneForCategory(final WfUxtApp other, final String appCategory, int apkCatHash)
	{
		if (other == null) return null;
	
		WfUxtApp c = WfUxtApp.Create(apkCatHash, appCategory);
		c.mTx = other.mTx;
		c.mRx = other.mRx;
		c.mThroughput.Copy(other.mThroughput);
		// fix Rx and Tx Throughput
		c.mThroughput.SetSumAppCatAvgRxThrpt(c.mRx * c.mThroughput.WAvgRxThrpt());
		c.mThroughput.SetSumAppCatAvgTxThrpt(c.mTx * c.mThroughput.WAvgTxThrpt());
		
		c.mTotalForgroundMilli = other.mTotalForgroundMilli;
		c.mForegroundStart = other.mForegroundStart;
		c.mInstalls = other.mInstalls;
		c.mUninstalls = other.mUninstalls;
		c.mUpgrades = other.mUpgrades;
		c.mNumEngagements = other.mNumEngagements;

		c.mForegroundTotalMilliApi = other.mForegroundTotalMilliApi;
		c.mForegroundStartApi = other.mForegroundStartApi;
		c.mNumEngagementsApi = other.mNumEngagementsApi;
		
		return c;
	}
	
	/**
	 * Create for unit tests
	 * 
	 * @param apkHash app id hash
	 * @param rx received bytes
	 * @param tx transmitted bytes
	 * @param t throughput calculator
	 * @return the new app
	 */
	public static WfUxtApp CreateForTest(int apkHash, long rx, long tx, final ThroughputCalculator t, long totalForegroundMilli,
			long foregroundStart, int installs, int uninstalls, int upgrades, int numEngagements)
	{
		// Skips Construct, so the given calculator is used as is, and the name and the Api
		// foreground fields stay at their defaults.
		WfUxtApp m = new WfUxtApp();
		m.mAppIdHash = apkHash;
		m.mRx = rx;
		m.mTx = tx;
	    m.mThroughput = t;
		m.mTotalForgroundMilli = totalForegroundMilli;
		m.mForegroundStart = foregroundStart;
		m.mInstalls = installs;
		m.mUninstalls = uninstalls;
		m.mUpgrades = upgrades;
		m.mNumEngagements = numEngagements;
		return m;
	}

	private WfUxtApp(int apkHash, final String appName)
	{
		mAppIdHash = apkHash;
		mAppName = appName;
	}

	private WfUxtApp()
	{
	}

	private void Construct()
	{
		mThroughput = ThroughputCalculator.Create("UxtApp");
	}

	/**
	 * The current and last readings are cumulative counters, so only their difference is added to
	 * the totals. For example, currentRx 5000 and lastRx 3000 add 2000 to mRx.
	 */
	public void OnTraffic(long currentMilli, long currentRx, long currentTx, long lastTrafficMilli, long lastRx, long lastTx)
	{
		// save throughput for average throughput calculation
		mThroughput.SetThroughput(currentMilli, currentRx, currentTx, lastTrafficMilli, lastRx, lastTx);

		// save traffic total
		mRx += (currentRx - lastRx);
		mTx += (currentTx - lastTx);
		
		WfLog.Noise(module, new StringBuilder("WfUxtApp.OnTraffic.app=").append(mAppIdHash).append(",rx=").append(mRx)
				.append(",tx=").append(mTx));
	}

	public final ThroughputCalculator GetThroughput()
	{
		return mThroughput;
	}
	
	public long GetRx() 
	{
		return mRx;
	}
	
	public long GetTx() 
	{
		return mTx;
	}

	/**
	 * Returns the number of bytes written. Throws before writing anything if less than the cached
	 * record size plus the UTF-8 length of this app's name remains after offset.
	 */
	public int Serialize(byte[] buffer, int offset, final int bufferFullSize) throws IOException
	{
		// The cached size covers the fixed-width fields plus whatever the name encoding writes for
		// an empty name, so the name's UTF-8 bytes are added to it. The check happens before any
		// byte is written.
		int totalSize = SerializationSize();
		if (mAppName != null)
			totalSize += mAppName.getBytes("UTF-8").length;
		if ((bufferFullSize - offset) < totalSize)
			throw new IOException(this.getClass().getSimpleName() + ": Serialization buffer is too small");
		return Serialialize(buffer, offset, bufferFullSize);
	}
	
	/**
	 * mOffset is the write cursor shared by the Serialize* helpers. The fields are written in a
	 * fixed order that a reader must follow, and the result is the number of bytes written since
	 * offset.
	 */
	private int Serialialize(byte[] buffer, int offset, final int bufferFullSize)
	{
		mOffset = offset;
		SerializeString(buffer, mAppName);
		// apk > 0, if not, num = 0, average = 0
		int avgRxThrpt = (int) mThroughput.WAvgRxThrpt();
		int avgTxThrpt = (int) mThroughput.WAvgTxThrpt();
		int maxRxThrpt = (int) mThroughput.MaxRxThrpt();
		int maxTxThrpt = (int) mThroughput.MaxTxThrpt();
		
		// In partial data collection mode, the calculator's averages are replaced by the
		// byte-weighted category sums divided by the byte totals. Example: a sum of 80000 over rx
		// 4000 gives 20. A zero total writes 0 so that nothing is divided by zero.
		if (WfUxtUtils.IsPartialDataCollection())
		{
			if (this.mRx == 0)
				avgRxThrpt = 0;
			else
				avgRxThrpt = (int) (mThroughput.SumAppCatAvgRxThrpt() / mRx);
			
			if (this.mTx == 0) 
				avgTxThrpt = 0;
			else
				avgTxThrpt = (int) (mThroughput.SumAppCatAvgTxThrpt() / mTx);
			
			WfLog.Debug(module, new StringBuilder("AppCat - SerialializeWithoutCheckingSize:mRx=").append(mRx)
				.append(", avgRx=").append(avgRxThrpt).append(",mTx=").append(mTx).append(", avgTx=").append(avgTxThrpt));
		}
		
		SerializeInt64(buffer, mRx);
		SerializeInt64(buffer, mTx);
		SerializeInt32(buffer, avgRxThrpt);
		SerializeInt32(buffer, avgTxThrpt);
		// The maxima are not recomputed in partial mode; merging already keeps the largest value
		// seen.
		SerializeInt32(buffer, maxRxThrpt);
		SerializeInt32(buffer, maxTxThrpt);
		
		SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mTotalForgroundMilli));
		// Each count is clamped to 0..127 so that it fits in one signed byte.
		SerializeInt8(buffer, PositiveByte(mInstalls));
		SerializeInt8(buffer, PositiveByte(mUninstalls));
		SerializeInt8(buffer, PositiveByte(mUpgrades));
		SerializeInt32(buffer, mNumEngagements);
		
		// The shared static value is written as one byte; the default NOT_IN_USE becomes (byte)
		// -1.
		SerializeInt8(buffer, (byte) sForegroundAlgorithmMethod);

		SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mForegroundTotalMilliApi));
		SerializeInt32(buffer, mNumEngagementsApi);

		return mOffset - offset;
	}

	public void SetId(int apkHash)
	{
		mAppIdHash = apkHash;
	}

	public int GetId()
	{
		return mAppIdHash;
	}
	
	/**
	 * 0 means not yet computed. Once set, the value is shared by every instance.
	 */
	private static int mSerializationSize = 0;

	/**
	 * Computed once by serializing a fresh record with an empty name into a 512-byte scratch
	 * array. Every field after the name has a fixed width, so only the name makes the length vary.
	 */
	private static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			WfUxtApp e = Create(0, "");
			final int fullSize = 512;
			WfByteArray ser = WfByteArray.Create(fullSize);
			mSerializationSize = e.Serialialize(ser.GetArray(), 0, ser.GetLength());
		}
		return mSerializationSize;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mAppIdHash;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof WfUxtApp))
			return false;
		WfUxtApp other = (WfUxtApp)obj;
		if (mAppIdHash != other.mAppIdHash)
			return false;
		return true;
	}

	/**
	 * Every call restarts the interval, so a second call without a background call in between
	 * drops the time since the first one.
	 */
	public void OnBroughtToForeground(long currentMilli, boolean engagement)
	{
		mForegroundStart = currentMilli;
		if (engagement)
			++mNumEngagements;
		WfLog.Debug(module, new StringBuilder("OnBroughtToForeground: ").append(mAppIdHash).append(", engagement=")
				.append(engagement).append(", NumEngagements=").append(mNumEngagements));
	}

	public void OnSentToBackground(long currentMilli)
	{
		// Only adds time while an interval is open (start > 0). Example: start 1000 and current
		// 4000 add 3000. Resetting the start to 0 afterwards makes a repeated call add nothing.
		if (mForegroundStart > 0)
			mTotalForgroundMilli += (currentMilli - mForegroundStart);
		WfLog.Debug(module, new StringBuilder("OnSentToBackground: ").append(mAppIdHash).append(", TotalForegroundMilli=")
				.append(mTotalForgroundMilli));
		mForegroundStart = 0;
	}

	/**
	 * Works like OnBroughtToForeground, but uses the separate Api start time and engagement
	 * counter.
	 */
	public void OnBroughtToForegroundApi(long currentMilli, boolean engagement)
	{
		mForegroundStartApi = currentMilli;
		if (engagement)
			++mNumEngagementsApi;
		WfLog.Debug(module, new StringBuilder("OnBroughtToForegroundApi: ").append(mAppIdHash).append(", engagement=")
				.append(engagement).append(", NumEngagementsApi=").append(mNumEngagementsApi));
	}
	
	public void OnSentToBackgroundApi(long currentMilli)
	{
		// Works like OnSentToBackground on the Api fields: it only adds while mForegroundStartApi
		// is positive, then closes the interval.
		if (mForegroundStartApi > 0)
			mForegroundTotalMilliApi += (currentMilli - mForegroundStartApi);
		WfLog.Debug(module, new StringBuilder("OnSentToBackgroundApi: ").append(mAppIdHash).append(", ForegroundTotalMilliApi=")
				.append(mForegroundTotalMilliApi));
		mForegroundStartApi = 0;
	}

	public void OnInstalled()
	{
		++mInstalls;
	}

	public void OnUninstalled()
	{
		++mUninstalls;
	}

	public void OnUpgraded()
	{
		++mUpgrades;
	}

	private void SerializeString(byte[] buffer, final String str)
	{
		try
		{
			// Writes the string with its size and updates the cursor. When the encoder throws,
			// only a warning is logged and mOffset stays where it was.
			mOffset = WfFileFormat.SerializeUTF8InclSize(str, buffer, mOffset, 512);
		} catch (IOException e)
		{
			WfLog.Warn(module, "SerializeUTF8: buffer too small");
		}
	}

	private void SerializeInt8(byte[] buffer, byte value)
	{
		// Writes one raw byte at the cursor; there are no bounds checks beyond the array's own.
		buffer[mOffset++] = value;
	}

	private void SerializeInt32(byte[] buffer, int value)
	{
		mOffset = WfFileFormat.SerializeInt32(value, buffer, mOffset);
	}

	private void SerializeInt64(byte[] buffer, long value)
	{
		mOffset = WfFileFormat.SerializeInt64(value, buffer, mOffset);
	}
		
	public String GetAppName() {return mAppName;}
	
	//////////////
	// members
	/////////////
	private int mAppIdHash;
	private String mAppName;
	private long mRx;
	private long mTx;
	private ThroughputCalculator mThroughput;
	private long mTotalForgroundMilli;
	private long mForegroundStart;
	private int mInstalls;
	private int mUninstalls;
	private int mUpgrades;
	private int mNumEngagements;
	/**
	 * Only meaningful during a Serialialize call.
	 */
	private int mOffset; // used during serialization
	
	private long mForegroundTotalMilliApi;
	private long mForegroundStartApi;
	private int mNumEngagementsApi;
	
	/**
	 * Static, so one setting applies to every record serialized afterwards.
	 */
	private static int sForegroundAlgorithmMethod;
	static
	{
		sForegroundAlgorithmMethod = NOT_IN_USE;
	}
	
	public static void SetForegroundAlgorithmMethod(final int method)
	{
		sForegroundAlgorithmMethod = method;
	}
	
	/**
	 * Folds another app's totals into this category record. Bytes, counts and the plain foreground
	 * time are added, the maxima take the larger value, and each weighted sum adds the other app's
	 * bytes times its weighted average.
	 */
	public void mergeAppToExistCategory(WfUxtApp other)
	{
		String appLogLast = AppLog();
		WfLog.Debug(module, new StringBuilder("mergeAppToExistCategory - uxtApp: ").append(other.AppLog()));
		WfLog.Debug(module, new StringBuilder("mergeAppToExistCategory - beforeMerge: ").append(appLogLast));
		
		this.mRx += other.mRx;
    	this.mTx += other.mTx;
    	
    	this.mInstalls += other.mInstalls;
		this.mUninstalls += other.mUninstalls;
		this.mUpgrades += other.mUpgrades;
		
		this.mTotalForgroundMilli += other.mTotalForgroundMilli;
		this.mNumEngagements += other.mNumEngagements;
		
		// application category calculate the max throughput
		// Rx
		final long maxRx = mThroughput.MaxRxThrpt();
		final long maxRxOther = other.mThroughput.MaxRxThrpt();
		if (maxRxOther > maxRx)
			mThroughput.SetMaxRxThrpt(maxRxOther);
		// Tx
		final long maxTx = mThroughput.MaxTxThrpt();
		final long maxTxOther = other.mThroughput.MaxTxThrpt();
		if (maxTxOther > maxTx)
			mThroughput.SetMaxTxThrpt(maxTxOther);
		
		// SumRxThrpt
		long sumSzieRx = other.mRx * other.mThroughput.WAvgRxThrpt();
		long sumRxThrpt = (mThroughput.SumAppCatAvgRxThrpt() + sumSzieRx);
		mThroughput.SetSumAppCatAvgRxThrpt(sumRxThrpt);
		
		// SumTxThrpt
		long sumSzieTx = other.mTx * other.mThroughput.WAvgTxThrpt();
		long sumTxThrpt = (mThroughput.SumAppCatAvgTxThrpt() + sumSzieTx);
		mThroughput.SetSumAppCatAvgTxThrpt(sumTxThrpt);
		
		appLogLast = AppLog();
		WfLog.Debug(module, new StringBuilder("mergeAppToExistCategory - afterMerge: ").append(appLogLast));
	}
    
    /**
     * Builds a one-line summary of counters and throughput for the debug logs of the merge.
     */
    private String AppLog()
    {
    	StringBuilder catSB = new StringBuilder("App - ");
    	catSB.append(this.mAppIdHash + "," + this.mAppName + ": ");
    	catSB.append(("rx="  + this.mRx));
    	catSB.append((",tx=" + this.mTx));
    	catSB.append((",mTotalForegroundMilli=" + this.mTotalForgroundMilli));
    	
    	catSB.append((",mInstalls=" + this.mInstalls));
    	catSB.append((",mUninstalls=" + this.mUninstalls));
    	catSB.append((",mUpgrades=" + this.mUpgrades));
    	catSB.append((",mNumEngagements=" + this.mNumEngagements));
    	catSB.append((",MaxRxThrpt=" + this.mThroughput.MaxRxThrpt()));
    	catSB.append((",MaxTxThrpt=" + this.mThroughput.MaxTxThrpt()));
    	
    	catSB.append((",WAvgRxThrpt=" + this.mThroughput.WAvgRxThrpt()));
    	catSB.append((",WAvgTxThrpt=" + this.mThroughput.WAvgTxThrpt()));
    	
    	catSB.append((",SumAppCatAvgRxThrpt=" + this.mThroughput.SumAppCatAvgRxThrpt()));
    	catSB.append((",SumAppCatAvgTxThrpt=" + this.mThroughput.SumAppCatAvgTxThrpt()));
    	
    	catSB.append((",mForegroundTotalMilliApi=" + this.mForegroundTotalMilliApi));
    	catSB.append((",mNumEngagementsApi=" + this.mNumEngagementsApi));
    	
    	return catSB.toString();
    }
	
    /**
     * Map positive int values 0...127 to byte 0..127 
     * while keeping values>127 as 127 and negative as 0. 
     */
    private static byte PositiveByte(int intVal)
    {
    	if (intVal<0) return 0;
    	if (intVal>127) return 127;
    	return (byte)intVal;
    }
}
