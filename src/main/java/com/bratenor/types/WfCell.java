/*
 * Only CopyInterface builds a WfCell, taking every value from a WfCellItf; afterwards
 * SetDataAvailable, SetOpn, SetPriorityGrade, SetPriorityRank and
 * SetNumSubstantiallyBetterNetworks change the copy while all other values stay fixed. UpCast
 * casts an interface reference back so those setters can be reached.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.opn.WfOpnCellItf;

/**
 * An own copy of the cell data a supplier reports, which the cell manager keeps and then updates:
 * its data availability, OPN and ranking among the networks.
 */
public class WfCell implements WfCellItf
{
	/**
	 * Fields hold the supplier's values exactly; no conversion or range check happens here, so
	 * unknown values keep whatever marker the supplier used.
	 */
	private String mName;
	private TCellTech mTech;
	private int mSubTech;
	private TCellNetworkType mNetworkType;
	private boolean mCellAround;
	private boolean mDataAvailable;
	private int mRssi_dBm;
	private String mApn;
	private String mSubscriberId;
	private int mTelephonyDisplayInfo;
	/**
	 * Arrays may be null; CopyInterface keeps null as null and clones any other array.
	 */
	private int[] mCellBandwidths;
	private int mGsmMcc;
	private int mGsmMnc;
	private String mGsmMccString;
	private String mGsmMncString;
	private int mGsmPlmn;
	private int mGsmLac;
	private int mGsmCid;
	private int mGsmPsc;
	private int mGsmArfcn;
	private int mGsmBsic;
	private int mCdmaSid;
	private int mCdmaNid;
	private int mCdmaBsid;
	private int mCdmaLat;
	private int mCdmaLong;
	private int mLteMcc;
	private int mLteMnc;
	private int mLtePlmn;
	private int mLteTac;
	private int mLteCid;
	private int mLtePci;
	private int mLteEarfcn;
	private int mLteBandwidth;
	private int[] mLteBands;
	private int mLteRsrp;
	private int mLteRsrq;
	private int mLteRssnr;
	private int mNrArfcn;
	private int[] mNrBands;
	private Wf3rdPartyInfoItf m3rdPartyInfo;
	/**
	 * The OPN object is shared with the source, not copied, unlike the third-party info.
	 */
	private WfOpnCellItf mOpn;
	/**
	 * Ranking values are copied from the source, then rewritten by the setters below.
	 */
	private int mPriorityGrade;
	private int mPriorityIndex;
	private int mNumReselectRecommendations;

	/**
	 * A copy of every value other reports, arrays and third-party info included. Null gives null.
	 */
	public static WfCell CopyInterface(final WfCellItf other)
	{
		if (other == null)
			return null;
		WfCell cell = new WfCell();
		cell.mName = other.GetName();
		cell.mTech = other.GetTech();
		cell.mSubTech = other.GetSubTech();
		cell.mNetworkType = other.GetNetworkType();
		cell.mCellAround = other.IsCellAround();
		cell.mDataAvailable = other.IsDataAvailable();
		cell.mRssi_dBm = other.GetRssi_dBm();
		cell.mApn = other.GetApn();
		cell.mSubscriberId = other.GetSubscriberId();
		cell.mTelephonyDisplayInfo = other.GetTelephonyDisplayInfo();
		// Cloned so later changes to the supplier's array do not reach the stored cell.
		cell.mCellBandwidths = Copy(other.GetCellBandwidths());
		cell.mGsmMcc = other.GetGsmMcc();
		cell.mGsmMnc = other.GetGsmMnc();
		cell.mGsmMccString = other.GetGsmMccString();
		cell.mGsmMncString = other.GetGsmMncString();
		cell.mGsmPlmn = other.GetGsmPlmn();
		cell.mGsmLac = other.GetGsmLac();
		cell.mGsmCid = other.GetGsmCid();
		cell.mGsmPsc = other.GetGsmPsc();
		cell.mGsmArfcn = other.GetGsmArfcn();
		cell.mGsmBsic = other.GetGsmBsic();
		cell.mCdmaSid = other.GetCdmaSid();
		cell.mCdmaNid = other.GetCdmaNid();
		cell.mCdmaBsid = other.GetCdmaBsid();
		cell.mCdmaLat = other.GetCdmaLat();
		cell.mCdmaLong = other.GetCdmaLong();
		cell.mLteMcc = other.GetLteMcc();
		cell.mLteMnc = other.GetLteMnc();
		cell.mLtePlmn = other.GetLtePlmn();
		cell.mLteTac = other.GetLteTac();
		cell.mLteCid = other.GetLteCid();
		cell.mLtePci = other.GetLtePci();
		cell.mLteEarfcn = other.GetLteEarfcn();
		cell.mLteBandwidth = other.GetLteBandwidth();
		cell.mLteBands = Copy(other.GetLteBands());
		cell.mLteRsrp = other.GetLteRsrp();
		cell.mLteRsrq = other.GetLteRsrq();
		cell.mLteRssnr = other.GetLteRssnr();
		cell.mNrArfcn = other.GetNrArfcn();
		cell.mNrBands = Copy(other.GetNrBands());
		// CloneInterface returns null for null and otherwise an own immutable copy.
		cell.m3rdPartyInfo = Wf3rdPartyInfo.CloneInterface(other.Get3rdPartyInfo());
		// Stored as the same reference; SetOpn can replace it later.
		cell.mOpn = other.GetOpn();
		cell.mPriorityGrade = other.GetPriorityGrade();
		cell.mPriorityIndex = other.GetPriorityIndex();
		cell.mNumReselectRecommendations = other.GetNumReselectRecommendations();
		return cell;
	}

	/**
	 * The cell as the WfCell it is: cells are stored only as copies made by CopyInterface.
	 */
	public static WfCell UpCast(final WfCellItf cell)
	{
		// A WfCellItf of any other class throws ClassCastException here, so pass only cells made
		// by CopyInterface.
		return (WfCell) cell;
	}

	private static int[] Copy(final int[] values)
	{
		// clone is enough for int arrays, as the elements are plain values.
		return (values == null) ? null : values.clone();
	}

	/**
	 * Private so CopyInterface is the only way to build a cell.
	 */
	private WfCell()
	{
	}

	public void SetDataAvailable(boolean available)
	{
		mDataAvailable = available;
	}

	public void SetPriorityGrade(int grade)
	{
		mPriorityGrade = grade;
	}

	public void SetPriorityRank(int rank)
	{
		// Writes mPriorityIndex, which GetPriorityIndex returns; the names differ but it is the
		// same value.
		mPriorityIndex = rank;
	}

	public void SetNumSubstantiallyBetterNetworks(int num)
	{
		// Writes mNumReselectRecommendations, read back through GetNumReselectRecommendations.
		mNumReselectRecommendations = num;
	}

	@Override
	public void SetOpn(WfOpnCellItf opn)
	{
		mOpn = opn;
	}

	@Override
	public TConnType GetConnType()
	{
		// Constant for every WfCell, with no field behind it.
		return TConnType.CNT_CELL;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	@Override
	public TCellTech GetTech()
	{
		return mTech;
	}

	@Override
	public int GetSubTech()
	{
		return mSubTech;
	}

	@Override
	public TCellNetworkType GetNetworkType()
	{
		return mNetworkType;
	}

	@Override
	public boolean IsCellAround()
	{
		return mCellAround;
	}

	@Override
	public boolean IsDataAvailable()
	{
		return mDataAvailable;
	}

	@Override
	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}

	@Override
	public String GetApn()
	{
		return mApn;
	}

	@Override
	public String GetSubscriberId()
	{
		return mSubscriberId;
	}

	@Override
	public int GetTelephonyDisplayInfo()
	{
		return mTelephonyDisplayInfo;
	}

	@Override
	public int[] GetCellBandwidths()
	{
		// Returns the stored array itself, so writing into it changes this cell.
		return mCellBandwidths;
	}

	@Override
	public int GetGsmMcc()
	{
		return mGsmMcc;
	}

	@Override
	public int GetGsmMnc()
	{
		return mGsmMnc;
	}

	@Override
	public String GetGsmMccString()
	{
		return mGsmMccString;
	}

	@Override
	public String GetGsmMncString()
	{
		return mGsmMncString;
	}

	@Override
	public int GetGsmPlmn()
	{
		return mGsmPlmn;
	}

	@Override
	public int GetGsmLac()
	{
		return mGsmLac;
	}

	@Override
	public int GetGsmCid()
	{
		return mGsmCid;
	}

	@Override
	public int GetGsmPsc()
	{
		return mGsmPsc;
	}

	@Override
	public int GetGsmArfcn()
	{
		return mGsmArfcn;
	}

	@Override
	public int GetGsmBsic()
	{
		return mGsmBsic;
	}

	@Override
	public int GetCdmaSid()
	{
		return mCdmaSid;
	}

	@Override
	public int GetCdmaNid()
	{
		return mCdmaNid;
	}

	@Override
	public int GetCdmaBsid()
	{
		return mCdmaBsid;
	}

	@Override
	public int GetCdmaLat()
	{
		return mCdmaLat;
	}

	@Override
	public int GetCdmaLong()
	{
		return mCdmaLong;
	}

	@Override
	public int GetLteMcc()
	{
		return mLteMcc;
	}

	@Override
	public int GetLteMnc()
	{
		return mLteMnc;
	}

	@Override
	public int GetLtePlmn()
	{
		return mLtePlmn;
	}

	@Override
	public int GetLteTac()
	{
		return mLteTac;
	}

	@Override
	public int GetLteCid()
	{
		return mLteCid;
	}

	@Override
	public int GetLtePci()
	{
		return mLtePci;
	}

	@Override
	public int GetLteEarfcn()
	{
		return mLteEarfcn;
	}

	@Override
	public int GetLteBandwidth()
	{
		return mLteBandwidth;
	}

	@Override
	public int[] GetLteBands()
	{
		// Also the stored array, not a copy.
		return mLteBands;
	}

	@Override
	public int GetLteRsrp()
	{
		return mLteRsrp;
	}

	@Override
	public int GetLteRsrq()
	{
		return mLteRsrq;
	}

	@Override
	public int GetLteRssnr()
	{
		return mLteRssnr;
	}

	@Override
	public int GetNrArfcn()
	{
		return mNrArfcn;
	}

	@Override
	public int[] GetNrBands()
	{
		// Also the stored array, not a copy.
		return mNrBands;
	}

	@Override
	public Wf3rdPartyInfoItf Get3rdPartyInfo()
	{
		return m3rdPartyInfo;
	}

	@Override
	public WfOpnCellItf GetOpn()
	{
		// The shared OPN object, which the source and other copies may hold too.
		return mOpn;
	}

	@Override
	public int GetPriorityGrade()
	{
		return mPriorityGrade;
	}

	@Override
	public int GetPriorityIndex()
	{
		return mPriorityIndex;
	}

	@Override
	public int GetNumReselectRecommendations()
	{
		return mNumReselectRecommendations;
	}
}
