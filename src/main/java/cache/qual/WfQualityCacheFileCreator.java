/*
 * Builds an encrypted, checksummed cache file from quality records and scoring parameters.
 * GetInstance validates the parameters, scales the quality values into the signed-byte range and
 * prepares the record list, cipher and CRC; callers then Add records and call Dump once they are
 * done. Dump sorts the records and sizes the layout, trimming records until the encrypted header
 * fits 32 KiB. It then writes a plain 4-byte header length, the encrypted header with a block
 * index, the encrypted record blocks and a trailing CRC32. The record size and records-per-block
 * are static and shared by every instance.
 */
package cache.qual;

import cache.WfTimeSlice;
import cache.qual.param.QFloat;
import cache.qual.param.QInt;
import cache.qual.param.QParam;
import cache.qual.param.QRange;
import cache.qual.param.QRangeBase;

import com.bratenor.types.qual.TNetTech;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

// Not synchronized
public class WfQualityCacheFileCreator
{
	/**
	 * AES block length in bytes; PKCS5 padding rounds every encrypted segment up to a multiple of
	 * this.
	 */
	private static final int ENCRYPTION_UNIT = 16;
	private static final int ENCRYPTED_BLOCK_SIZE = 4096;
	/**
	 * Nothing in this class assigns it, so it keeps its default of 0; AddBlockHeader insists on 0,
	 * and Calculate counts it in every block's size.
	 */
	private static int BLOCK_HEADER_SIZE;
	/**
	 * Bytes the size formula in Calculate reserves per index entry, one entry per block;
	 * WriteHeader also writes this value into the header.
	 */
	private static final int INDEX_ITEM_SIZE = 6; // Bytes
	/**
	 * Set lazily by the first GetInstance call and shared by all instances afterwards.
	 */
	private static int mRecordSize;
	private static int  mNumRecordsPerBlock;
	/**
	 * Computed at class initialisation while BLOCK_HEADER_SIZE is still 0, giving 4096 - 0 - 1 =
	 * 4095 plain bytes per block; one byte below the block size leaves room for PKCS5 padding
	 * within 4096.
	 */
	private static final int PLACE_FOR_RECORDS = ENCRYPTED_BLOCK_SIZE - BLOCK_HEADER_SIZE - 1;
	

	private long mTimestamp;
	
	private int mPid;
	private int mOrigMaxQ;
	/**
	 * 127 divided by the larger of maxQw and maxQc; multiplying by it maps quality points onto
	 * 0..127.
	 */
	private float mNormalFactor;
	private int mMaxQw;
	private int mMaxQc;
	private int mDefaultH_WiFi;
	private int mDefaultH_UnknownCell;
	private int mDefaultH_1xRTT;
	private int mDefaultH_CDMA;
	private int mDefaultH_EDGE;
	private int mDefaultH_eHRPD;
	private int mDefaultH_Ethernet;
	private int mDefaultH_EVDO;
	private int mDefaultH_EVDO_A;
	private int mDefaultH_EVDO_B;
	private int mDefaultH_GPRS;
	private int mDefaultH_HSDPA;
	private int mDefaultH_HSPA;
	private int mDefaultH_HSPA_PLUS;
	private int mDefaultH_HSUPA;
	private int mDefaultH_iDen;
	private int mDefaultH_LTE;
	private int mDefaultH_WiMAX;
	private int mWiFiRssiScore;
	private int mCellRssiScore;
	private int mPublicFw;
	private int mPrivateFw;
	private int mEncryptedFw;
	private int mNationalRoamingFc;
	private int mInternationalRoamingFc;
	private int mOpnOwnFw;
	private int mOpnPartnerFw;
	private int mOpnCompetitorFw;
	private int mOpnCorporateFw;
	private int mCellCongestionFc;
	private int mOpexF;
	private int mCapexF;
	private int mWifiF;
	private int mCellF;
	private float mMaxOpex;
	private float mMaxCapex;
	private QRange<QParam.QRssiWifi> mRssiRangeWiFi;
	private QRange<QParam.QRssiCell> mRssiRangeCell;
	private ArrayList<WfTimeSlice> mTimeSlices;
	
	private ArrayList<WfQualityCacheRecord> mRecords;
	private WfQualityCacheRecordComparator mComparator;
	private OutputStream mOutputStream; 
	private Cipher mCipher;
	private SecretKeySpec mKey;
	private CRC32 mCrc;
	/**
	 * Includes a trailing partial block when there is one.
	 */
	private int mNumberOfBlocks; // Number of blocks in body, does not include header of file
	/**
	 * Encrypted length of the trailing partial block, or 0 when the record count divides evenly
	 * into full blocks.
	 */
	private int mRemainderBlockSize;
	/**
	 * Ciphertext length of the header only; the IV written before it is not counted.
	 */
	private int mEncryptedHeaderSize;
	
	static public WfQualityCacheFileCreator GetInstance(QInt<QParam.QPid> pid, QInt<QParam.QMaxQw> maxQw, QInt<QParam.QMaxQc> maxQc,
			QInt<QParam.QDefaultH_WiFi>  defaultH_WiFi, QInt<QParam.QDefaultH_UnknownCell>  defaultH_UnknownCell, QInt<QParam.QDefaultH_1xRTT>  defaultH_1xRTT,
			QInt<QParam.QDefaultH_CDMA>  defaultH_CDMA, QInt<QParam.QDefaultH_EDGE>  defaultH_EDGE, QInt<QParam.QDefaultH_eHRPD>  defaultH_eHRPD,
			QInt<QParam.QDefaultH_Ethernet>  defaultH_Ethernet, QInt<QParam.QDefaultH_EVDO>  defaultH_EVDO, QInt<QParam.QDefaultH_EVDO_A>  defaultH_EVDO_A,
			QInt<QParam.QDefaultH_EVDO_B>  defaultH_EVDO_B, QInt<QParam.QDefaultH_GPRS>  defaultH_GPRS, QInt<QParam.QDefaultH_HSDPA>  defaultH_HSDPA,
			QInt<QParam.QDefaultH_HSPA>  defaultH_HSPA, QInt<QParam.QDefaultH_HSPA_PLUS>  defaultH_HSPA_PLUS, QInt<QParam.QDefaultH_HSUPA>  defaultH_HSUPA,
			QInt<QParam.QDefaultH_iDen>  defaultH_iDen, QInt<QParam.QDefaultH_LTE>  defaultH_LTE, QInt<QParam.QDefaultH_WiMAX>  defaultH_WiMAX,
			QInt<QParam.QWifiRssiScore>  wifiRssiScore, QInt<QParam.QCellRssiScore>  cellRssiScore,
			ArrayList<WfTimeSlice> timeSlices, QInt<QParam.QPublicFw>  publicFw, QInt<QParam.QPrivateFw>  privateFw,
			QInt<QParam.QEncryptedFw>  encryptedFw,
			QInt<QParam.QNationalRoamingFc>  nationalRoamingFc, QInt<QParam.QInternationalRoamingFc>  internationalRoamingFc,
			QInt<QParam.QOpnOwnFw>  opnOwnFw, QInt<QParam.QOpnPartnerFw>  opnPartnerFw, QInt<QParam.QOpnCompetitorFw>  opnCompetitorFw,
			QInt<QParam.QOpnCorporateFw>  opnCorporateFw,
			QInt<QParam.QCellCongestionFc>  cellCongestionFc,
			QInt<QParam.QOpexF> opexF, QInt<QParam.QCapexF> capexF, QInt<QParam.QWifiF> wifiF, QInt<QParam.QCellF> cellF,
			QFloat<QParam.QMaxOpex>  maxOpex, QFloat<QParam.QMaxCapex>  maxCapex,
			QRange<QParam.QRssiWifi> rssiRangeWiFi, QRange<QParam.QRssiCell> rssiRangeCell)
	throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		// Record size is fixed, so the per-block capacity is computed once. With an example record
		// size of 20, 4095/20 gives 204 records per block.
		if (0 == mRecordSize)
		{
			mRecordSize = WfQualityCacheRecord.GetSerializationSize();
			mNumRecordsPerBlock = PLACE_FOR_RECORDS/mRecordSize;

		}
		timeSlices = VerifyAndCopyTimeSlices(timeSlices);
		WfQualityCacheFileCreator res = new WfQualityCacheFileCreator(pid, maxQw, maxQc,
				defaultH_WiFi, defaultH_UnknownCell, defaultH_1xRTT, defaultH_CDMA, defaultH_EDGE,
				defaultH_eHRPD, defaultH_Ethernet, defaultH_EVDO, defaultH_EVDO_A, defaultH_EVDO_B,
				defaultH_GPRS, defaultH_HSDPA,  defaultH_HSPA, defaultH_HSPA_PLUS, defaultH_HSUPA,
				defaultH_iDen, defaultH_LTE, defaultH_WiMAX, wifiRssiScore, cellRssiScore, timeSlices,
	    		publicFw, privateFw, encryptedFw, nationalRoamingFc, internationalRoamingFc,
	    		opnOwnFw, opnPartnerFw, opnCompetitorFw, opnCorporateFw, cellCongestionFc,
				opexF, capexF, wifiF, cellF,
				maxOpex, maxCapex, rssiRangeWiFi, rssiRangeCell);
		
		// Runs after the constructor so that the records, cipher, key and CRC exist before any Add
		// or Dump.
		res.Construct();
		return res;
	}	
	
	public void Add(WfQualityCacheRecord r)
	{
		// No check or copy is made here; Dump sorts and may trim the list.
		mRecords.add(r);
	}
	
	private WfQualityCacheFileCreator(QInt<QParam.QPid> pid, QInt<QParam.QMaxQw> maxQw, QInt<QParam.QMaxQc> maxQc,
			QInt<QParam.QDefaultH_WiFi>  defaultH_WiFi, QInt<QParam.QDefaultH_UnknownCell>  defaultH_UnknownCell, QInt<QParam.QDefaultH_1xRTT>  defaultH_1xRTT,
			QInt<QParam.QDefaultH_CDMA>  defaultH_CDMA, QInt<QParam.QDefaultH_EDGE>  defaultH_EDGE, QInt<QParam.QDefaultH_eHRPD>  defaultH_eHRPD,
			QInt<QParam.QDefaultH_Ethernet>  defaultH_Ethernet, QInt<QParam.QDefaultH_EVDO>  defaultH_EVDO, QInt<QParam.QDefaultH_EVDO_A>  defaultH_EVDO_A,
			QInt<QParam.QDefaultH_EVDO_B>  defaultH_EVDO_B, QInt<QParam.QDefaultH_GPRS>  defaultH_GPRS, QInt<QParam.QDefaultH_HSDPA>  defaultH_HSDPA,
			QInt<QParam.QDefaultH_HSPA>  defaultH_HSPA, QInt<QParam.QDefaultH_HSPA_PLUS>  defaultH_HSPA_PLUS, QInt<QParam.QDefaultH_HSUPA>  defaultH_HSUPA,
			QInt<QParam.QDefaultH_iDen>  defaultH_iDen, QInt<QParam.QDefaultH_LTE>  defaultH_LTE, QInt<QParam.QDefaultH_WiMAX>  defaultH_WiMAX,
			QInt<QParam.QWifiRssiScore>  wifiRssiScore, QInt<QParam.QCellRssiScore>  cellRssiScore,
			ArrayList<WfTimeSlice> timeSlices, QInt<QParam.QPublicFw>  publicFw, QInt<QParam.QPrivateFw>  privateFw,
			QInt<QParam.QEncryptedFw>  encryptedFw,
			QInt<QParam.QNationalRoamingFc>  nationalRoamingFc, QInt<QParam.QInternationalRoamingFc>  internationalRoamingFc,
			QInt<QParam.QOpnOwnFw>  opnOwnFw, QInt<QParam.QOpnPartnerFw>  opnPartnerFw, QInt<QParam.QOpnCompetitorFw>  opnCompetitorFw,
			QInt<QParam.QOpnCorporateFw>  opnCorporateFw,
			QInt<QParam.QCellCongestionFc>  cellCongestionFc,
			QInt<QParam.QOpexF> opexF, QInt<QParam.QCapexF> capexF, QInt<QParam.QWifiF> wifiF, QInt<QParam.QCellF> cellF,
			QFloat<QParam.QMaxOpex>  maxOpex, QFloat<QParam.QMaxCapex>  maxCapex,
			QRange<QParam.QRssiWifi> rssiRangeWiFi, QRange<QParam.QRssiCell> rssiRangeCell)
	{
		int tempMax;
		
		mPid = pid.value;
		tempMax = maxQw.value;
		// The larger of the two maxima becomes mOrigMaxQ and sets the normalisation scale.
		// Example: maxQw 254 and maxQc 200 give mOrigMaxQ 254 and a factor of 127/254 = 0.5.
		final int tempMaxC = maxQc.value;
		if (tempMax <= tempMaxC)
		{
			tempMax = tempMaxC;
		}
		mOrigMaxQ = tempMax;
		VerifyRange(rssiRangeWiFi, "rssiRangeWifi");
		VerifyRange(rssiRangeCell, "rssiRangeCell");
		// Must be set before any VerifyNotNegativeAndNormalize call below, because Normalize reads
		// it.
		mNormalFactor = Byte.MAX_VALUE/(float)mOrigMaxQ;
		mMaxQw = VerifyNotNegativeAndNormalize(maxQw);
		mMaxQc = VerifyNotNegativeAndNormalize(maxQc);
		mDefaultH_WiFi = VerifyNotNegativeAndNormalize(defaultH_WiFi);
		mDefaultH_UnknownCell = VerifyNotNegativeAndNormalize(defaultH_UnknownCell);
		mDefaultH_1xRTT = VerifyNotNegativeAndNormalize(defaultH_1xRTT);
		mDefaultH_CDMA = VerifyNotNegativeAndNormalize(defaultH_CDMA);
		mDefaultH_EDGE = VerifyNotNegativeAndNormalize(defaultH_EDGE);
		mDefaultH_eHRPD = VerifyNotNegativeAndNormalize(defaultH_eHRPD);
		mDefaultH_Ethernet = VerifyNotNegativeAndNormalize(defaultH_Ethernet);
		mDefaultH_EVDO = VerifyNotNegativeAndNormalize(defaultH_EVDO);
		mDefaultH_EVDO_A = VerifyNotNegativeAndNormalize(defaultH_EVDO_A);
		mDefaultH_EVDO_B = VerifyNotNegativeAndNormalize(defaultH_EVDO_B);
		mDefaultH_GPRS = VerifyNotNegativeAndNormalize(defaultH_GPRS);
		mDefaultH_HSDPA = VerifyNotNegativeAndNormalize(defaultH_HSDPA);
		mDefaultH_HSPA = VerifyNotNegativeAndNormalize(defaultH_HSPA);
		mDefaultH_HSPA_PLUS = VerifyNotNegativeAndNormalize(defaultH_HSPA_PLUS);
		mDefaultH_HSUPA = VerifyNotNegativeAndNormalize(defaultH_HSUPA);
		mDefaultH_iDen = VerifyNotNegativeAndNormalize(defaultH_iDen);
		mDefaultH_LTE = VerifyNotNegativeAndNormalize(defaultH_LTE);
		mDefaultH_WiMAX = VerifyNotNegativeAndNormalize(defaultH_WiMAX);
		mWiFiRssiScore = VerifyNotNegativeAndNormalize(wifiRssiScore);
		mCellRssiScore = VerifyNotNegativeAndNormalize(cellRssiScore);
		// These weights and factors are stored and written unscaled; only the quality values above
		// are normalised.
		mPublicFw = VerifyNotNegative(publicFw);
		mPrivateFw = VerifyNotNegative(privateFw);
		mEncryptedFw = VerifyNotNegative(encryptedFw);
		mNationalRoamingFc = VerifyNotNegative(nationalRoamingFc);
		mInternationalRoamingFc = VerifyNotNegative(internationalRoamingFc);
		mOpnOwnFw = VerifyNotNegative(opnOwnFw);
		mOpnPartnerFw = VerifyNotNegative(opnPartnerFw);
		mOpnCompetitorFw =  VerifyNotNegative(opnCompetitorFw);
		mOpnCorporateFw = VerifyNotNegative(opnCorporateFw);
		mCellCongestionFc = VerifyNotNegative(cellCongestionFc);
		mOpexF = VerifyNotNegative(opexF);
		mCapexF = VerifyNotNegative(capexF);
		mWifiF = VerifyNotNegative(wifiF);
		mCellF = VerifyNotNegative(cellF);
		mMaxOpex = VerifyNotNegative(maxOpex);
		mMaxCapex = VerifyNotNegative(maxCapex);
		// Copies the ranges, so later changes to the caller's objects do not affect the file.
		mRssiRangeWiFi = new QRange<QParam.QRssiWifi>(rssiRangeWiFi);
		mRssiRangeCell = new QRange<QParam.QRssiCell>(rssiRangeCell);
		mTimeSlices = timeSlices;
	}
	
	/**
	 * Checks for a negative value first, so Normalize only ever sees values of 0 or more.
	 */
	private <T> int VerifyNotNegativeAndNormalize(QInt<T> v)
	{
		VerifyNotNegative(v);
		return Normalize(v);
	}

	private <T> int VerifyNotNegative(QInt<T> v)
	{
		int res = v.value;
		if (0 > res)
		{
			// The message uses the runtime class name of the wrapper object.
			String paramName = v.getClass().getName();
			throw new IllegalArgumentException(paramName+" is negative. This is illegal");
		}
		return res;
	}

	
	private <T> float VerifyNotNegative(QFloat<T> v)
	{
		float res = v.value;
		if (0 > res)
		{
			String paramName = v.getClass().getName();
			throw new IllegalArgumentException(paramName+" is negative. This is illegal");
		}
		return res;
	}
	
	private void VerifyRange(final QRangeBase v, final String paramName)
	{
		// Equal bounds are rejected as well, so max must be strictly greater than min.
		if (v.max <= v.min)
		{
			throw new IllegalArgumentException(paramName+" is an illegal range: max in not bigger than min");
		}
	}
	
	private static ArrayList<WfTimeSlice> VerifyAndCopyTimeSlices(ArrayList<WfTimeSlice> timeSlices)
	{
		if (null == timeSlices)
		{
			throw new NullPointerException("timeSlices is null");
		}
		int size = timeSlices.size();
		// Exactly four slices are required; any other count throws before anything is copied.
		if (4 != size)
		{
			throw new IllegalArgumentException("Expected 4 time slices, but got "+size);
		}
		ArrayList<WfTimeSlice> res = new ArrayList<WfTimeSlice>(size);
		if (0 == size)
		{
			return res;
		}
		WfTimeSlice prev = timeSlices.get(0);
		int minutesOfMidnight = prev.GetBeginMinutesFromMidnight();
		res.add(prev.Clone());
		for (int i = 1; i < size; i++)
		{
			WfTimeSlice res1 = timeSlices.get(i);
			int minutesOfMidnight1 = res1.GetBeginMinutesFromMidnight();
			// Start times must be strictly increasing. A later or equal start is rejected by the
			// two checks below, so a slice at 06:00 followed by one at 06:00 throws.
			if (minutesOfMidnight1 < minutesOfMidnight)
			{
				throw new  IllegalArgumentException("Time slice "+i+" ("+res1.toString()+" ) starts before time slice "+(i-1)+"("+prev.toString()+"). This is illegal");
			}
			if (minutesOfMidnight1 == minutesOfMidnight)
			{
				throw new  IllegalArgumentException("Time slice "+i+" ("+res1.toString()+" ) starts at the same time as time slice "+(i-1)+"("+prev.toString()+"). This is illegal");
			}
			minutesOfMidnight = minutesOfMidnight1;
			// The slices are cloned, so the creator holds its own copies of the caller's slices.
			res.add(res1.Clone());
			prev = res1;
		}
		return res;
	}
	
	private void Construct() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		// Taken once at construction; every Dump of this instance writes the same timestamp.
		mTimestamp = System.currentTimeMillis();
		CreateRecords();
		CreateCipher();
		CreateSecretKey();
		CreateCrc32();
	}
	
	private void CreateRecords()
	{
		mRecords = new ArrayList<WfQualityCacheRecord>(100);
		mComparator = WfQualityCacheRecordComparator.Create();
	}
	
	private void CreateCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		// CBC with PKCS5 padding; each Encrypt call re-initialises this cipher.
		mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");		
	}
	
	private void CreateSecretKey()
	{
	    // 128-bit AES key
	    byte[] raw = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
	    // Used by every Encrypt call of this instance.
	    mKey = new SecretKeySpec(raw, "AES");
	}
	
	private void CreateCrc32()
	{
	    mCrc = new CRC32();
	}

	private <T> int Normalize(QInt<T> v)
	{
		// Truncates toward zero. Example: with factor 0.5, a value of 201 gives 100. A value above
		// mOrigMaxQ gives more than 127 and is rejected.
		int res = (int)(mNormalFactor*v.value);
		if (res > Byte.MAX_VALUE)
		{
			String paramName = v.getClass().getName();
			throw new  IllegalArgumentException(paramName+" value ("+v.value+") is larger than the maximum quality points possible ("+mOrigMaxQ+")");
		}
		return res;
	}
	
	public float GetNormalizationFactor()
	{
		return mNormalFactor;
	}
	
	public long GetTimestamp()
	{
		return mTimestamp;
	}
	
	public int GetMaxHwNotNormalized()
	{
		// Undoes the normalisation for the difference. Example: mMaxQw 127, mWiFiRssiScore 20,
		// factor 0.5 gives 107/0.5 = 214.
		int res = (int)((mMaxQw - mWiFiRssiScore)/mNormalFactor);
		return res;
	}
	
	public int GetMaxHcNotNormalized()
	{
		int res = (int)((mMaxQc - mCellRssiScore)/mNormalFactor);
		return res;
	}
	
	private void WritePreHeaderFields() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream temp = new DataOutputStream(baos);
		// Written as a 4-byte big-endian int through AddOutput, so it is unencrypted but still
		// covered by the CRC.
		temp.writeInt(mEncryptedHeaderSize);
		final byte[] buff = baos.toByteArray();
		AddOutput(buff);
	}
	
	static public String FilePrefix()
	{
		// Dump does not write this prefix; it is only returned to callers.
		return "QE13";
	}
	
	public void Dump(OutputStream out) throws IOException
	{
		// Kept in a field because AddOutput and WriteCrc write through it rather than through a
		// parameter.
		mOutputStream = out;
		// sort
		Sort();
		//Calculate
		Calculate();
		// The CRC is reset here so it covers exactly one dump, from the pre-header through the
		// last block, and not the CRC itself.
		ResetCrc();
		WritePreHeaderFields(); // non-encrypted data
		//write header
		WriteHeader();
		//write records
		WriteBody();
		//write crc
		WriteCrc();
	}
	
	private void WriteHeader() throws IOException
	{
		
		// The field order below must match the byte count in Calculate; a mismatch surfaces as the
		// size check at the end of this method.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(mEncryptedHeaderSize);
		DataOutputStream temp = new DataOutputStream(baos);
		temp.writeLong(mTimestamp);
		temp.writeInt(mPid);
		temp.writeInt(mRecordSize);
		//
		temp.writeInt(INDEX_ITEM_SIZE);
		temp.writeInt(mNumberOfBlocks);
		temp.writeInt(WfQualityCacheFileCreator.ENCRYPTED_BLOCK_SIZE);
		temp.writeInt(mRemainderBlockSize);
		//
		temp.writeInt(BLOCK_HEADER_SIZE);
		// One entry per block: the bssid of the first record in each block, taken after sorting.
		AppendIndex(temp);
		//
		temp.writeInt(mOrigMaxQ);
		
		temp.writeInt(mMaxQw);
		temp.writeInt(mMaxQc);
		temp.writeByte(mDefaultH_WiFi);
		temp.writeByte(mDefaultH_UnknownCell);
		temp.writeByte(mDefaultH_1xRTT);
		temp.writeByte(mDefaultH_CDMA);
		temp.writeByte(mDefaultH_EDGE);
		temp.writeByte(mDefaultH_eHRPD);
		temp.writeByte(mDefaultH_Ethernet);
		temp.writeByte(mDefaultH_EVDO);
		temp.writeByte(mDefaultH_EVDO_A);
		temp.writeByte(mDefaultH_EVDO_B);
		temp.writeByte(mDefaultH_GPRS);
		temp.writeByte(mDefaultH_HSDPA);
		temp.writeByte(mDefaultH_HSPA);
		temp.writeByte(mDefaultH_HSPA_PLUS);
		temp.writeByte(mDefaultH_HSUPA);
		temp.writeByte(mDefaultH_iDen);
		temp.writeByte(mDefaultH_LTE);
		temp.writeByte(mDefaultH_WiMAX);
		// Ten zero bytes follow the eighteen default bytes. Calculate counts this area as
		// TNetTech.TNT_NUMBER_OF_ITEMS.ordinal() bytes, so the two must agree.
		for (int i = 0; i < 10; i++)
		{
			temp.writeByte(0);
		}
		temp.writeByte(mWiFiRssiScore);
		temp.writeByte(mCellRssiScore);
		final int numTimeSlices = mTimeSlices.size();
		temp.writeByte(numTimeSlices);
		for (int i = 0; i < numTimeSlices; i++)
		{
			final WfTimeSlice ts = mTimeSlices.get(i); 
			temp.writeByte(ts.GetBeginHour());
			temp.writeByte(ts.GetBeginMinute());
		}
		temp.writeInt(mPublicFw);
		temp.writeInt(mPrivateFw);
		temp.writeInt(mNationalRoamingFc);
		temp.writeInt(mInternationalRoamingFc);
		temp.writeInt(mOpnOwnFw);
		temp.writeInt(mOpnPartnerFw);
		temp.writeInt(mOpnCompetitorFw);
		temp.writeInt(mOpnCorporateFw);
		temp.writeInt(mCellCongestionFc);
		temp.writeInt(mOpexF);
		temp.writeInt(mCapexF);
		temp.writeInt(mWifiF);
		temp.writeInt(mCellF);
		temp.writeFloat(mMaxOpex);
		temp.writeFloat(mMaxCapex);
		temp.writeInt(mRssiRangeWiFi.min);
		temp.writeInt(mRssiRangeWiFi.max);
		temp.writeInt(mRssiRangeCell.min);
		temp.writeInt(mRssiRangeCell.max);
		temp.writeInt(mEncryptedFw);
		
		final byte[] buff = baos.toByteArray();
		// Writes the IV and the ciphertext to the output, and returns the ciphertext length only,
		// which is what mEncryptedHeaderSize holds.
		final int outSize = Encrypt(buff);
		if (outSize != mEncryptedHeaderSize)
		{
			throw new IOException("WeFi: Encrypted header size different than expected");
		}
	}

	
	private void AppendIndex(DataOutputStream out) throws IOException 
	{
		final int numRecords = mRecords.size();
		// Steps by the block capacity, so entry k is record k*mNumRecordsPerBlock. Example: 450
		// records at 200 per block give entries for records 0, 200 and 400.
		for (int i = 0; i < numRecords; i += mNumRecordsPerBlock)
		{
			WfQualityCacheRecord rec = mRecords.get(i);
			final byte[] bssid = rec.GetBssid();
			out.write(bssid);
		}
	}


	private void WriteBody() throws IOException
	{
		 ByteArrayOutputStream baos = new ByteArrayOutputStream(ENCRYPTED_BLOCK_SIZE);
		 DataOutputStream dos = new DataOutputStream(baos);
		 final int numRecords = mRecords.size(); 
		 // With no records, no block is written and the output is the pre-header, the header and
		 // the CRC only.
		 if (0 == numRecords)
		 {
			 return;
		 }
		 int i = 0;
		 
		 do
		 {
			baos.reset();
			// The end of this block, exclusive. Example: 450 records at 200 per block give the
			// ranges 0–200, 200–400 and 400–450, and the third range is the last. With exactly 400
			// records, the second range is the last and is full.
			int before = i + mNumRecordsPerBlock;
			boolean last = (before >= numRecords);
			if (last)
			{
				before = numRecords;
			}
			FillBlock(dos, i, before);
			WriteBlock(baos, last);
			if (last)
			{
				break;
			}
			i+= mNumRecordsPerBlock;
		 }
		 while (true);
	}
	
	private void FillBlock(DataOutputStream dos, int firstIndex,int lastIndexNonInclusive) throws IOException
	{
		AddBlockHeader(dos, firstIndex,lastIndexNonInclusive);
		// Every record is serialised into the same fixed-size scratch array, so each record adds
		// exactly recSize bytes to the block.
		final int recSize = WfQualityCacheRecord.GetSerializationSize();
		byte[] tmp = new byte[recSize];
		for (int i = firstIndex; i < lastIndexNonInclusive; i++)
		{
			final WfQualityCacheRecord rec = mRecords.get(i);
			rec.Serialize(tmp, 0, recSize);
			dos.write(tmp);
		}
	}
	
	private void AddBlockHeader(DataOutputStream dos, int firstIndex,int lastIndexNonInclusive) throws IOException
	{
		// Writes nothing. It only checks that the block header length counted in Calculate is 0,
		// since no header bytes exist to write.
		if (0 != BLOCK_HEADER_SIZE)
		{	
			throw new IOException("Block Header Size specified as not zero. Have you forgot to add the header?");
		}
	}

	private void WriteBlock(ByteArrayOutputStream baos, boolean last) throws IOException
	{
		byte[] tmp = baos.toByteArray();
		int encSize = Encrypt(tmp);
		int expectedSize = ENCRYPTED_BLOCK_SIZE;
		// Only a trailing partial block may differ from 4096. A full last block, where
		// mRemainderBlockSize is 0, is still expected at 4096 bytes.
		if (last && (mRemainderBlockSize > 0))
		{
			expectedSize = mRemainderBlockSize;
		}
		if (encSize != expectedSize)
		{
			throw new IOException("Actual block size different than expected");
		}
	}

	private void Sort()
	{
		// Sorting must come before Calculate, because the trimming there removes records from the
		// end of this order. The index also depends on the order.
		Collections.sort(mRecords, mComparator);		
	}
	
	private void Calculate()
	{
		// Example: 450 records at 200 per block give 2 full blocks and a remainder of 50, so there
		// are 3 blocks. The last block holds 50*recordSize plain bytes, which EncryptedSize rounds
		// up.
		mNumberOfBlocks = mRecords.size()/mNumRecordsPerBlock;
		int remainder = mRecords.size() % mNumRecordsPerBlock;
		if (0 == remainder) 
		{
			mRemainderBlockSize = 0;
		}
		else
		{
			mNumberOfBlocks++;
			mRemainderBlockSize = EncryptedSize(BLOCK_HEADER_SIZE + remainder*mRecordSize);
		}
		// The terms follow WriteHeader's field order. The index is followed by 16 bytes for
		// timestamp, pid and record size, and 20 bytes for five descriptor ints. Next come 12
		// bytes for three maxima, the default area, 3 bytes for two scores and the slice count, 2
		// bytes per slice, and 80 bytes for the remaining weights, floats, ranges and encryptedFw.
		mEncryptedHeaderSize = 
				EncryptedSize(mNumberOfBlocks*INDEX_ITEM_SIZE // index
				+8+4+4// timestamp + pid + recordSize
				+4+4+4+4+4 // index descriptor
				+4+4+4+TNetTech.TNT_NUMBER_OF_ITEMS.ordinal()+1+1+1+mTimeSlices.size()*2
				+4+4+4+4+4+4+4+4+4+4+4+4+4+4+4+8+8+4);
		
		if (mEncryptedHeaderSize > 32*1024)
		{
			// Despite the name, this is a count of records to drop from the end. Each dropped
			// block's worth of records frees one index entry. Example: 100 bytes over the limit
			// gives 100/6+1 = 17 blocks, so 17*mNumRecordsPerBlock records are removed and the
			// size is computed again.
			final int firstIndexToBeRemoved = ((mEncryptedHeaderSize - 32*1024)/6+1)*mNumRecordsPerBlock;
			final int size = mRecords.size();
			List<WfQualityCacheRecord> sub = mRecords.subList(size - firstIndexToBeRemoved, size);
			sub.clear();
			// Recomputes all three layout values for the shorter list; the recursion repeats until
			// the header fits within 32 KiB.
			Calculate();
		}
	}
	
	static private int EncryptedSize(int plainSize)
	{
		// PKCS5 always adds 1 to 16 bytes. For example, 32 plain bytes become 48, and 33 also
		// become 48.
		int remain = plainSize % ENCRYPTION_UNIT;
		if (0 == remain)
		{
			return plainSize + WfQualityCacheFileCreator.ENCRYPTION_UNIT;
		}
		int padding = ENCRYPTION_UNIT - remain;
		return plainSize + padding;
	}
	
	private int Encrypt(byte[] plain) throws IOException
	{
		try
		{
			// Re-initialising without an IV makes the cipher pick a fresh one each time. The
			// header and every block are therefore separate CBC chains, each preceded in the
			// output by its own IV.
			mCipher.init(Cipher.ENCRYPT_MODE, mKey);
			final byte params[] = mCipher.getIV();
			AddOutput(params);
			// The output length here must equal EncryptedSize of the input length for the callers'
			// size checks to pass.
			final byte[] encBlock = mCipher.doFinal(plain);
			AddOutput(encBlock);
			return encBlock.length;
		}
		catch (InvalidKeyException ex)
		{
			// Cipher exceptions are rethrown as IOException, keeping only the original exception's
			// toString text.
			throw new IOException(ex.toString());
		}
		catch (IllegalBlockSizeException ex)
		{
			throw new IOException(ex.toString());
		}
		catch (BadPaddingException ex)
		{
			throw new IOException(ex.toString());
		}
	}

	private void AddOutput(byte[] buff) throws IOException
	{
		// Every byte written through this method also updates the running CRC.
		mCrc.update(buff);
		mOutputStream.write(buff);		
	}
	
	private void ResetCrc()
	{
		mCrc.reset();
	}

	private void WriteCrc() throws IOException
	{
		DataOutputStream dos = new DataOutputStream(mOutputStream);
		// The 8-byte CRC value is written directly, outside AddOutput, so it is not folded into
		// itself.
		dos.writeLong(mCrc.getValue());
	}
}
