/*
 * Records the user's answer under TCode.EUgmSelection: the network's Ssid and cnr, the TUgmType
 * the question was about and the TUgmChoice made.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TUgmChoice;
import com.bratenor.types.hes.TUgmType;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * The user's choice on a user generated measurement.
 */
public class UgmSelection extends BaseNotif
{
	private final Ssid mSsid;
	private final long mCnr;
	private final TUgmType mUgmType;
	private final TUgmChoice mUgmChoice;

	public UgmSelection(long localTimeMs, Ssid ssid, long cnr, TUgmType ugmType, TUgmChoice ugmChoice)
	{
		super(TCode.EUgmSelection, localTimeMs);
		// All four values are set once here and only read afterwards; the Ssid is held by
		// reference as passed, and mCnr is not range-checked.
		mSsid = ssid;
		mCnr = cnr;
		mUgmType = ugmType;
		mUgmChoice = ugmChoice;
	}

	public Ssid GetSsid()
	{
		return mSsid;
	}

	public long Cnr()
	{
		return mCnr;
	}

	public TUgmType UgmType()
	{
		return mUgmType;
	}

	public TUgmChoice UgmChoice()
	{
		return mUgmChoice;
	}
}
