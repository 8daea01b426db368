/*
 * Holds one access point's cached attributes as compact bytes and flags, so they can be copied in
 * from a live access point, applied back out, and saved as fixed-size binary records.
 * FromAccessPoint takes only the fields named in a change mask, records each one it takes in
 * mCachedValuesFlags, and reports whether any value changed. ToAccessPoint later applies only the
 * fields whose bits are set. Both calls refresh the timestamp, which ApCacheItemComparator uses to
 * order items newest first. ToFile and FromFile must keep the same field order, because the record
 * carries no field tags.
 */
package cache;

import cache.type.TLocalCacheBitShift;
import cache.type.TLocalCacheEffect;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;

public class ApCacheItem
{
	/**
	 * These padding bytes are written as zeros and skipped on read; with the marked field sizes
	 * each record totals 32 bytes (6+1+1+1+1+1+8+1+1+4+1+6).
	 */
	private static final int numReserved = 6; // reserved bytes at the end of each record

	private boolean mIsCaptive;
	private boolean mIsWispr;
	private byte mInternetVerified;
	private byte mCategory;
	private byte mPayType;
	private byte mCaptiveLoginType;
	private byte mOpnBypassStatus;
	private byte mNumSpocClicks;
	private long mTimeStamp; // the time the record was last updated
	private Bssid mBssid;
	/**
	 * Bit i is set once the field tied to the TLocalCacheBitShift constant with ordinal i has been
	 * taken; FromAccessPoint only adds bits, and the mask is stored in the file, so reordering
	 * that enum changes what saved records mean.
	 */
	private int mCachedValuesFlags; // bit mask of the values that were cached

	/**
	 * Builds through the private constructor plus Construct, so every item starts with its own
	 * Bssid that SetBssid later copies into rather than replacing.
	 */
	public static ApCacheItem Create()
	{
		ApCacheItem pItem = new ApCacheItem();
		pItem.Construct();
		return pItem;
	}

	private ApCacheItem()
	{
	}

	private void Construct()
	{
		mBssid = new Bssid();
	}

	private void MarkCachedValue(TLocalCacheBitShift bitIdx)
	{
		// Example: a constant with ordinal 3 sets mask 0x8; ordinals of 32 and above would wrap
		// onto low bits, because Java masks int shift counts to five bits.
		mCachedValuesFlags = mCachedValuesFlags | (1 << bitIdx.ordinal());
	}

	/**
	 * 
	 * @param pAp
	 * @param changeFlags
	 *            bit mask of the values to take from the access point
	 * @param now
	 *            the current time
	 * @return boolean. if it is changed
	 */
	public boolean FromAccessPoint(final AccessPointItf pAp, int changeFlags, long now)
	{
		if (pAp == null)
		{
			return false;
		}

		// pAp must also implement MutableAccessPointItf, since it is cast unconditionally here for
		// the spoc click count.
		MutableAccessPointItf pMutableAp = (MutableAccessPointItf) pAp;

		boolean isModified = false;

		// The BSSID is copied on every call, whatever the mask, and never counts toward the
		// returned change.
		this.SetBssid(pAp.GetBssid());

		if (IsFlagSet(TLocalCacheBitShift.LCI_IS_CAPTIVE, changeFlags))
		{
			// Each setter returns true only when the stored value differs, so caching an equal
			// value reports no change even the first time its bit is marked; |= keeps any earlier
			// true.
			isModified |= this.SetIsCaptive(pAp.IsCaptive());
			this.MarkCachedValue(TLocalCacheBitShift.LCI_IS_CAPTIVE);
		}
		if (IsFlagSet(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE, changeFlags))
		{
			isModified |= this.SetCatpiveLoginType((byte) pAp.GetLoginType().FromEnumToInt());
			this.MarkCachedValue(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE);
		}
		if (IsFlagSet(TLocalCacheBitShift.LCI_IS_WISPR, changeFlags))
		{
			isModified |= this.SetIsWispr(pAp.IsWispr());
			this.MarkCachedValue(TLocalCacheBitShift.LCI_IS_WISPR);
		}
		if (IsFlagSet(TLocalCacheBitShift.LCI_INTERNET_VERIFIED, changeFlags))
		{
			// Stored as 1 only when the status is exactly WF_INTERNET_VERIFIED and as 0 for any
			// other status.
			isModified |= this.SetInternetVerified(Boolean2Byte(pAp.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED ? true : false));
			this.MarkCachedValue(TLocalCacheBitShift.LCI_INTERNET_VERIFIED);
		}
		if (IsFlagSet(TLocalCacheBitShift.LCI_CATEGORY, changeFlags))
		{
			isModified |= this.SetCategory((byte) pAp.GetCategory().fromEnumToInt());
			this.MarkCachedValue(TLocalCacheBitShift.LCI_CATEGORY);
		}
		if (IsFlagSet(TLocalCacheBitShift.LCI_SPOC_CLICKS, changeFlags))
		{
			// The (byte) cast wraps counts above 127; for example, 200 becomes -56.
			isModified |= this.SetNumSpocClicks((byte) pMutableAp.GetNumSpocClicksEver());
			this.MarkCachedValue(TLocalCacheBitShift.LCI_SPOC_CLICKS);
		}
		if (IsFlagSet(TLocalCacheBitShift.LCI_OPN_BYPASS, changeFlags))
		{
			isModified |= this.SetOpnBypassStatus((byte) pAp.GetWeFiOpnBypassStatus().FromEnumToInt());
			this.MarkCachedValue(TLocalCacheBitShift.LCI_OPN_BYPASS);
		}

		// The timestamp moves even when nothing changed, so re-reporting an access point keeps its
		// item recent.
		SetTimeStamp(now);

		return isModified;
	}

	/**
	 * Applies each field whose cached bit is set onto pAp, passing ALC_DOES_NOT_AFFECT to every
	 * setter, then refreshes the timestamp so reading an item also marks it recent. Values that
	 * decode to CLT_UNKNOWN or OBS_NONE are not applied, which leaves pAp's own values in place.
	 */
	public void ToAccessPoint(MutableAccessPointItf pAp, long now)
	{
		if (pAp == null)
		{
			return;
		}

		if (this.IsCachedValue(TLocalCacheBitShift.LCI_IS_CAPTIVE))
		{
			pAp.SetIsCaptive(GetIsCaptive(), TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
		}
		if (this.IsCachedValue(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE))
		{
			byte captiveLoginType = this.GetCaptiveLoginType();
			try
			{
				TCaptiveLoginType pLoginType = TCaptiveLoginType.FromIntToEnum(captiveLoginType);
				if (pLoginType != TCaptiveLoginType.CLT_UNKNOWN)
				{
					pAp.SetLoginType(pLoginType, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
				}
			}
			catch (WfException e)
			{
			}
		}
		if (this.IsCachedValue(TLocalCacheBitShift.LCI_IS_WISPR))
		{
			pAp.SetWispr(GetIsWispr(), TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
		}
		if (this.IsCachedValue(TLocalCacheBitShift.LCI_INTERNET_VERIFIED))
		{
			pAp.SetInternetVerified(Byte2Boolean(GetInternetVerified()), TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
		}
		if (this.IsCachedValue(TLocalCacheBitShift.LCI_CATEGORY))
		{
			// A stored category that fails to decode falls back to CTG_OTHER, so a cached category
			// always overwrites pAp's value.
			TCategory pCategory = TCategory.CTG_OTHER;
			byte category = GetCategory();
			try
			{
				pCategory = TCategory.FromIntToEnum(category);
			}
			catch (Exception e)
			{
			}
			pAp.SetCategory(pCategory, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
		}
		// Spoc clicks are applied whatever the cached bit says, and only when the stored count is
		// larger, so a stored 0 or a wrapped negative count never changes pAp.
		byte numSpocClicks = GetNumSpocClicks();
		if (numSpocClicks > pAp.GetNumSpocClicksEver()) // not need to set if this recipient's value is better
		{
			pAp.SetNumSpocClicks(numSpocClicks);
		}

		if (this.IsCachedValue(TLocalCacheBitShift.LCI_OPN_BYPASS))
		{
			byte opnBypassStatus = GetOpnBypassStatus();
			try
			{
				TWeFiOpnBypassStatus pStatus = TWeFiOpnBypassStatus.FromIntToEnum(opnBypassStatus);
				if (pStatus != TWeFiOpnBypassStatus.OBS_NONE)
				{// do not overwrite the access point's bypass status with OBS_NONE
					pAp.SetWeFiOpnBypassStatus(pStatus, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
				}
			}
			catch (WfException e)
			{
			}
		}

		SetTimeStamp(now);
	}

	/**
	 * Writes the fields in the fixed order that FromFile reads back one for one; any change to
	 * order or size must be mirrored there, and the reserved tail keeps each record at 32 bytes.
	 */
	public void ToFile(WfBinFileWriter pFile) throws IOException
	{
		// Writes Length() bytes while FromFile always reads 6, so records line up only for 6-byte
		// BSSIDs.
		pFile.Write(mBssid.Value(), 0, mBssid.Length()); // 6

		pFile.WriteBoolean(mIsCaptive); // 1
		pFile.WriteInt8(mInternetVerified); // 1
		pFile.WriteInt8(mCategory); // 1
		pFile.WriteInt8(mCaptiveLoginType); // 1
		pFile.WriteInt8(mPayType); // 1
		pFile.WriteInt64(mTimeStamp); // 8
		pFile.WriteInt8(mNumSpocClicks); // 1
		pFile.WriteBoolean(mIsWispr); // 1

		pFile.WriteInt32(mCachedValuesFlags); // 4 bytes

		pFile.WriteInt8(mOpnBypassStatus); // 1

		// reserve
		for (int i = 0; i < numReserved; i++)
		{
			pFile.WriteInt8((byte) 0);
		}
	}

	/**
	 * Overwrites every field, including the cached-value mask, from the next record; reading and
	 * dropping the reserved bytes leaves the reader at the start of the following record.
	 */
	public void FromFile(WfBinFileReader pFile) throws IOException
	{
		byte bssid[] = new byte[6];
		pFile.Read(bssid, 0, 6); // 6
		mBssid.Set(bssid, 6);

		mIsCaptive = pFile.ReadBoolean(); // 1
		mInternetVerified = pFile.ReadInt8(); // 1
		mCategory = pFile.ReadInt8(); // 1
		mCaptiveLoginType = pFile.ReadInt8(); // 1
		mPayType = pFile.ReadInt8(); // 1
		mTimeStamp = pFile.ReadInt64(); // 8
		mNumSpocClicks = pFile.ReadInt8(); // 1
		mIsWispr = pFile.ReadBoolean(); // 1

		mCachedValuesFlags = pFile.ReadInt32(); // 4 bytes

		mOpnBypassStatus = pFile.ReadInt8(); // 1

		for (int i = 0; i < numReserved; i++)
		{
			pFile.ReadInt8();
		}
	}

	public Bssid GetBssid()
	{
		return this.mBssid;
	}

	/**
	 * Copies into the existing Bssid, so the object GetBssid returned earlier stays the same
	 * instance and shows later updates.
	 */
	private void SetBssid(Bssid bssid)
	{
		this.mBssid.Copy(bssid);
	}

	private boolean GetIsCaptive()
	{
		return this.mIsCaptive;
	}

	/**
	 * Like the other setters here, this returns true only when the value differs, which feeds
	 * FromAccessPoint's change result.
	 */
	private boolean SetIsCaptive(boolean isCaptive)
	{
		if (this.mIsCaptive != isCaptive)
		{
			this.mIsCaptive = isCaptive;
			return true;
		}

		return false;
	}

	private boolean GetIsWispr()
	{
		return mIsWispr;
	}

	private boolean SetIsWispr(boolean isWispr)
	{
		if (mIsWispr != isWispr)
		{
			mIsWispr = isWispr;
			return true;
		}

		return false;
	}

	private byte GetInternetVerified()
	{
		return this.mInternetVerified;
	}

	private boolean SetInternetVerified(byte internetVerified)
	{
		if (this.mInternetVerified != internetVerified)
		{
			this.mInternetVerified = internetVerified;
			return true;
		}

		return false;
	}

	private byte GetCategory()
	{
		return this.mCategory;
	}

	private boolean SetCategory(byte Category)
	{
		if (this.mCategory != Category)
		{
			this.mCategory = Category;
			return true;
		}

		return false;
	}

	private byte GetOpnBypassStatus()
	{
		return this.mOpnBypassStatus;
	}

	private boolean SetOpnBypassStatus(byte opnBypassStatus)
	{
		if (this.mOpnBypassStatus != opnBypassStatus)
		{
			this.mOpnBypassStatus = opnBypassStatus;
			return true;
		}
		return false;
	}

	private byte GetCaptiveLoginType()
	{
		return this.mCaptiveLoginType;
	}

	private boolean SetCatpiveLoginType(byte captiveLoginType)
	{
		if (this.mCaptiveLoginType != captiveLoginType)
		{
			this.mCaptiveLoginType = captiveLoginType;
			return true;
		}

		return false;
	}

	public long GetTimeStamp()
	{
		return this.mTimeStamp;
	}

	private void SetTimeStamp(long timeStamp)
	{
		this.mTimeStamp = timeStamp;
	}

	private byte GetNumSpocClicks()
	{
		return this.mNumSpocClicks;
	}

	private boolean SetNumSpocClicks(byte numSpocClicks)
	{
		if (this.mNumSpocClicks != numSpocClicks)
		{
			this.mNumSpocClicks = numSpocClicks;
			return true;
		}

		return false;
	}

	/**
	 * True once FromAccessPoint has taken this field, or when the mask loaded by FromFile had its
	 * bit set.
	 */
	private boolean IsCachedValue(TLocalCacheBitShift bitIdx)
	{
		return IsFlagSet(bitIdx, mCachedValuesFlags);
	}

	private static boolean IsFlagSet(TLocalCacheBitShift bitIdx, int changeFlags)
	{
		// Serves both caller change masks and the item's own mask.
		return (changeFlags & (1 << bitIdx.ordinal())) != 0;
	}

	@Override
	public String toString()
	{
		return this.mBssid.toString() + ",cat=" + this.mCategory + ",captive=" + this.mIsCaptive + ",login=" + this.mCaptiveLoginType + ",wispr=" + mIsWispr + ",verified=" + this.mInternetVerified + ",pay=" + this.mPayType + ",spoc=" + this.mNumSpocClicks + ",flags=" + this.mCachedValuesFlags + ",opnBypassStatus=" + mOpnBypassStatus + ",time=" + this.mTimeStamp;
	}

	private static byte Boolean2Byte(boolean b)
	{
		return (byte) (b ? 1 : 0);
	}

	private static boolean Byte2Boolean(byte b)
	{
		// Any nonzero byte reads as true, so a stored 2 still means verified.
		return 0 != b ? true : false;
	}
}
